/*
 * Activity that shows a DefaultNfcDataResult passed in its launch intent, or sets RESULT_CANCELED
 * and closes at once when that extra is absent or of another type.
 */
package com.solsato.sdk.nfc.ui.presentation

import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.data.DefaultNfcDataResult

class NfcResultActivity : ComponentActivity() {

    private val nfcResult: DefaultNfcDataResult? by lazy {
        // The as? cast turns a parcelable of any other type into null, which sends onCreate down
        // the cancel path.
        intent.getParcelableExtra<Parcelable>(AuthmeNFCKit.KEY_NFC_READER_INFO) as? DefaultNfcDataResult
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nfcResult = nfcResult ?: run {
            setResult(RESULT_CANCELED)
            finish()
            // finish() does not stop onCreate by itself, so this return is what keeps setContent
            // from running without a result.
            return
        }

        setContent {
            NfcResultSurface(nfcResult)
        }
    }
}
