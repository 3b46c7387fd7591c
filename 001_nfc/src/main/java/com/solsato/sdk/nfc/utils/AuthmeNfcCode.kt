package com.solsato.sdk.nfc.utils

/**
 * Possible NFC result codes.
 */
object AuthmeNfcCode {

    /** No result yet */
    const val NONE = -1

    const val SUCCESS = 0

    const val FAIL = 1

    const val CANCEL = 2

    /**
     * Values are not contiguous; codes 3 to 8 are unused here.
     */
    const val PIN_ERROR = 9

    const val NFC_BLOCKED = 10
}
