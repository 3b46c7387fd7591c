/*
 * A sample host activity that starts the kit in one of two ways. As a separate scan screen, the
 * answer comes through the result launcher; as a sheet on this activity, it comes through a
 * callback. Each code and result is appended to an on-screen log. Tag intents reaching this
 * activity are passed on to the kit.
 */
package com.solsato.sdk.nfc.example

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.extension.decodeBase64ToBitmap
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.ui.presentation.DefaultStartActivityForNfcResult

/** Example host app: the host's part of the SDK (set-up, the scan screen, the scan sheet, tag intents), showing what comes back. */
class ExampleHostActivity : FragmentActivity() {
    val log by lazy { TextView(this) }
    /**
     * Registered while the activity is constructed, as registerForActivityResult requires before
     * the activity starts.
     */
    private val launcher = registerForActivityResult(DefaultStartActivityForNfcResult()) {
        show("scan screen", it.nfcCode, it.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(log)
        // Sets up the kit only when a certificate extra is given and the kit is not yet set up.
        intent.getStringExtra(EXTRA_CERTIFICATE)?.let { if (!AuthmeNFCKit.isSetup()) AuthmeNFCKit.setup(it) }
    }

    fun startScanScreen(factory: FactoryReaderProtocol) = AuthmeNFCKit.start(launcher, this, factory, null, 1)

    fun startScanSheet(factory: FactoryReaderProtocol, info: Map<String, String>) {
        AuthmeNFCKit.start(this, factory, info)
        AuthmeNFCKit.setAuthmeNfcResultCallback(this) { code, result -> show("scan sheet", code, result) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AuthmeNFCKit.onNewIntent(this, intent)
    }

    private fun show(from: String, code: Int, result: NfcDataResult?) {
        // An empty or missing photo string counts as no photo; without info, the result's own
        // string is printed ("null" for no result).
        val photo = result?.photoBitmapBase64?.takeIf { it.isNotEmpty() }?.decodeBase64ToBitmap()
        val line = "$from: code $code " + (result?.info?.toString() ?: result.toString()) +
            (photo?.let { " photo ${it.width}x${it.height}" } ?: "")
        log.append(line + "\n")
        println(line)
    }

    companion object {
        const val EXTRA_CERTIFICATE = "certificate"
    }
}
