/*
 * Builds a table at class load from NFCScanState ordinal to case number: ReadFailed 1, NotFill 2,
 * DataNotMatch 3, PinCodeWrong 4, Blocked 5; all other states stay 0.
 */
package com.solsato.sdk.nfc.ui.presentation;

import com.solsato.sdk.nfc.protocol.NFCScanState;

// Maps NFCScanState ordinals to case indices for a switch over scan results.
public abstract class ScanResultSwitchMap {
    public static final int[] $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState;

    static {
        // Sized from values() so that any state's ordinal indexes within bounds.
        int[] map = new int[NFCScanState.values().length];
        // A NoSuchFieldError leaves that entry at 0 instead of failing class initialization.
        try {
            map[NFCScanState.ReadFailed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.NotFill.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.DataNotMatch.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.PinCodeWrong.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.Blocked.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState = map;
    }
}
