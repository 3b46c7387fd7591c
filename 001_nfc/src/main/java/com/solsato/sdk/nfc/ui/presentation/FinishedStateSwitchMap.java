package com.solsato.sdk.nfc.ui.presentation;

import com.solsato.sdk.nfc.protocol.NFCScanState;

// Maps NFCScanState ordinals to case indices for a switch on the finished state.
public abstract class FinishedStateSwitchMap {
    public static final int[] $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState;

    static {
        // Only Finished maps to 1; every other state stays 0, the default branch.
        int[] map = new int[NFCScanState.values().length];
        try {
            map[NFCScanState.Finished.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState = map;
    }
}
