/*
 * Builds, once at class load, a table from each NFCScanState ordinal to a case number from 1 to
 * 11, so branching code can use a fixed number even if the enum's order changes.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

import com.solsato.sdk.nfc.protocol.NFCScanState;

/**
 * NFCScanState の ordinal を switch の分岐番号に対応付ける。
 */
public abstract class NfcScanStateMap {

    /**
     * Indexed by ordinal; e.g. if Detecting has ordinal 1, entry 1 holds 2.
     */
    public static final int[] $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState;

    static {
        // Sized to the current enum so every ordinal is in range; slots not set below stay 0.
        int[] map = new int[NFCScanState.values().length];
        // Each entry is guarded on its own: if a named constant is absent, NoSuchFieldError skips
        // only that entry.
        try {
            map[NFCScanState.Waiting.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.Detecting.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.ReadingInfo.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.ReadingPhoto.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.ReadingAdditional.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.Finished.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.DataNotMatch.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.ReadFailed.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.NotFill.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.PinCodeWrong.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[NFCScanState.Blocked.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState = map;
    }
}
