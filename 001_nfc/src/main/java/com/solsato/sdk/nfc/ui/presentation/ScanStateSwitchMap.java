/*
 * Builds a table at class load from NFCScanState ordinal to case number: Waiting 1, Detecting 2,
 * ReadingInfo 3, ReadingPhoto 4, ReadingAdditional 5, ReadFailed 6; other states stay 0.
 */
package com.solsato.sdk.nfc.ui.presentation;

import com.solsato.sdk.nfc.protocol.NFCScanState;

// Maps NFCScanState ordinals to case indices for a switch over scan progress.
public abstract class ScanStateSwitchMap {
    public static final int[] $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState;

    static {
        // The numbers belong to this table alone: ReadFailed is 6 here but 1 in
        // ScanResultSwitchMap, so each map only fits the switch that reads it.
        int[] map = new int[NFCScanState.values().length];
        try {
            map[NFCScanState.Waiting.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.Detecting.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.ReadingInfo.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.ReadingPhoto.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.ReadingAdditional.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[NFCScanState.ReadFailed.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$authme$sdk$nfc$protocol$NFCScanState = map;
    }
}
