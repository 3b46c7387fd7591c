/*
 * Activity result contract that launches the given intent unchanged. It wraps the outcome in an
 * NfcActivityResult holding the result code, an NFC code extra and the subclass-parsed data.
 */
package com.solsato.sdk.nfc.ui.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.solsato.sdk.nfc.data.NfcActivityResult
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.utils.AuthmeNfcCode
import com.solsato.sdk.nfc.utils.AuthmeNfcConst

abstract class StartActivityForNfcResult<T: NfcDataResult>: ActivityResultContract<Intent, NfcActivityResult<T>>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    override fun parseResult(resultCode: Int, intent: Intent?): NfcActivityResult<T> {

        // parseData runs only on RESULT_OK; any other result code leaves the data null.
        val data = if (resultCode == Activity.RESULT_OK) parseData(intent) else null
        // The code is read whatever the result code is, and falls back to AuthmeNfcCode.NONE when
        // the intent or the extra is missing.
        val nfcErrorCode = intent?.getIntExtra(AuthmeNfcConst.KEY_NFC_CODE, AuthmeNfcCode.NONE) ?: AuthmeNfcCode.NONE
        return NfcActivityResult(resultCode, nfcErrorCode, data)
    }

    abstract fun parseData(intent: Intent?): T?
}
