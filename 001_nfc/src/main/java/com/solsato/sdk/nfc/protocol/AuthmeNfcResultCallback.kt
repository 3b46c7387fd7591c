/*
 * Delivers a result code together with an optional result of type T.
 */
package com.solsato.sdk.nfc.protocol

import com.solsato.sdk.nfc.data.NfcDataResult

interface AuthmeNfcResultCallback<T : NfcDataResult> {
    fun onReceiveResult(code: Int, result: T?)
}
