/*
 * Result contract that reads an NfcDataResult parcelable from the returned intent under
 * AuthmeNfcConst.KEY_NFC_RESULT.
 */
package com.solsato.sdk.nfc.ui.presentation

import android.content.Intent
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.data.NfcReaderError
import com.solsato.sdk.nfc.utils.AuthmeNfcConst

class DefaultStartActivityForNfcResult: StartActivityForNfcResult<NfcDataResult>() {
    override fun parseData(intent: Intent?): NfcDataResult {
        // A null intent or a missing extra yields NfcReaderError.UnExpectedError, so this override
        // never returns null.
        return intent?.getParcelableExtra<NfcDataResult>(AuthmeNfcConst.KEY_NFC_RESULT) ?: NfcReaderError.UnExpectedError
    }
}
