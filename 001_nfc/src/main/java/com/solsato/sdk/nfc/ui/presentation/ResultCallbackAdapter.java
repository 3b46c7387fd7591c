package com.solsato.sdk.nfc.ui.presentation;

import com.solsato.sdk.nfc.data.NfcDataResult;
import com.solsato.sdk.nfc.protocol.AuthmeNfcResultCallback;

import kotlin.jvm.functions.Function2;

/**
 * Adapter for result callback.
 */
public final class ResultCallbackAdapter implements AuthmeNfcResultCallback {
    public final Function2 callback;

    public ResultCallbackAdapter(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveResult(int code, NfcDataResult nfcDataResult) {
        // Passes the code, boxed as an Integer, and the result object directly to the wrapped
        // function.
        callback.invoke(code, nfcDataResult);
    }
}
