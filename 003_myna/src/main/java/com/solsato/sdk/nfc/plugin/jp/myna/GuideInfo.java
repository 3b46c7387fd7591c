/*
 * Bundles the three Android resource IDs for one guide step into an immutable value whose
 * equality, hash and text form depend on all three fields.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

/**
 * ガイド1ステップ分の情報を表すデータクラス。
 *
 * @param imgResId  ドローアブルリソースID
 * @param titleResId  タイトル文字列リソースID
 * @param descResId  説明文字列リソースID
 */
public final class GuideInfo {

    public final int imgResId;

    public final int titleResId;
    public final int descResId;

    public GuideInfo(int imgResId, int titleResId, int descResId) {
        this.imgResId = imgResId;
        this.titleResId = titleResId;
        this.descResId = descResId;
    }

    @Override
    public String toString() {
        return "GuideInfo(imgResId=" + imgResId + ", titleResId=" + titleResId + ", descResId=" + descResId + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so equal objects get equal
        // hashes; e.g. IDs 1, 2, 3 give (1*31+2)*31+3 = 1026.
        int result = Integer.hashCode(imgResId);
        result = 31 * result + Integer.hashCode(titleResId);
        result = 31 * result + Integer.hashCode(descResId);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof GuideInfo)) return false;
        GuideInfo o = (GuideInfo) other;
        if (imgResId != o.imgResId) return false;
        if (titleResId != o.titleResId) return false;
        if (descResId != o.descResId) return false;
        return true;
    }
}
