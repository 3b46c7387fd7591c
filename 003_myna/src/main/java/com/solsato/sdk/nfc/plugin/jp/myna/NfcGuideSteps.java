/*
 * Builds a fixed, ordered list of three GuideInfo entries, one per step of the card reading guide,
 * each pairing a step image with its title and subtitle strings from R.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * マイナンバーカード読み取り方法ガイドの各ステップ（画像・タイトル・説明文）を定義する。
 */
public abstract class NfcGuideSteps {

    /**
     * Index i holds step i+1, e.g. index 0 uses the step1 drawable, title and subtitle together.
     */
    public static final List<GuideInfo> steps = CollectionsKt.listOf(
            new GuideInfo(
                    R.drawable.ic_nfc_my_number_card_step1,
                    R.string.sdk_ocr_nfcMyNumberCard_guide_step1_title,
                    R.string.sdk_ocr_nfcMyNumberCard_guide_step1_subtitle
            ),
            new GuideInfo(
                    R.drawable.ic_nfc_my_number_card_step2,
                    R.string.sdk_ocr_nfcMyNumberCard_guide_step2_title,
                    R.string.sdk_ocr_nfcMyNumberCard_guide_step2_subtitle
            ),
            new GuideInfo(
                    R.drawable.ic_nfc_my_number_card_step3,
                    R.string.sdk_ocr_nfcMyNumberCard_guide_step3_title,
                    R.string.sdk_ocr_nfcMyNumberCard_guide_step3_subtitle
            )
    );
}
