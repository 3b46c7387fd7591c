/*
 * Shared string keys that name an NFC result, its result code and a request code.
 */
package com.solsato.sdk.nfc.utils

object AuthmeNfcConst {
    const val KEY_NFC_RESULT = "nfc_result"

    const val KEY_NFC_CODE = "nfc_code"

    const val KEY_REQUEST_CODE = "request_code"
}
