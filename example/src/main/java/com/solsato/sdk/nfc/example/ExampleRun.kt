package com.solsato.sdk.nfc.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.plugin.jp.driverlicense.JpDriverLicenseReaderFactory
import com.solsato.sdk.nfc.plugin.jp.myna.JpMyNumberCardReaderFactory
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.stub.ShadowSimIsoDep
import com.solsato.sdk.nfc.stub.SimCard
import com.solsato.sdk.nfc.stub.jis
import com.solsato.sdk.nfc.stub.jp2
import com.solsato.sdk.nfc.stub.licenceCard
import com.solsato.sdk.nfc.stub.myNumberCard
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCScanActivity
import java.io.File
import java.security.KeyStore
import java.time.Duration
import java.util.Base64
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Starts the example host under Robolectric (the Android host here), taps a stand-in driver licence and
 * a stand-in My Number card, and prints what comes back to the host (README: "Run the example").
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSimIsoDep::class])
class ExampleRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java,
            Intent().putExtra(ExampleHostActivity.EXTRA_CERTIFICATE, anyCertificate())).setup()
        val photo = jp2(16, 12, IntArray(16 * 12) { 0x3366CC + it * 0x010101 })

        // The scan screen: no root certificate is shipped, so it stops at the certificate check.
        host.get().startScanScreen(JpDriverLicenseReaderFactory())
        val started = shadowOf(host.get()).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AuthmeNFCScanActivity::class.java, started.intent).setup()
        compose.onNodeWithText("Invalid").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        shadowOf(host.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(screen.get()).resultIntent)

        // The scan sheet on the host's own activity reads the cards.
        val licence = licenceCard("1234", "5678", "20240131", "20290131", mapOf(
            0x12 to jis("山田太郎"), 0x16 to "3600401".toByteArray(), 0x17 to jis("東京都千代田区霞が関二丁目一番"),
            0x1b to "5110131".toByteArray(), 0x21 to "123456789012".toByteArray()), "東京都千代田区", photo)
        tap(host, JpDriverLicenseReaderFactory(), mapOf("pinCode1" to "1234", "pinCode2" to "5678"), licence)
        tap(host, JpDriverLicenseReaderFactory(), mapOf("pinCode1" to "0000", "pinCode2" to ""), licence)
        val myNumber = myNumberCard("1234", "123456789012", "山田花子", "東京都千代田区永田町一丁目",
            "19900101", "2", "20340101", photo)
        tap(host, JpMyNumberCardReaderFactory(), mapOf("pinCode" to "1234"), myNumber)
        tap(host, JpMyNumberCardReaderFactory(), mapOf("pinCode" to "9999"), myNumber)
    }

    private fun tap(controller: ActivityController<ExampleHostActivity>, factory: FactoryReaderProtocol,
                    info: Map<String, String>, card: SimCard) {
        val host = controller.get()
        host.startScanSheet(factory, info)
        val lines = host.log.text.lines().size
        controller.newIntent(card.intent())
        // The read runs on other threads too: let the main looper's and Compose's clocks run until the host is answered.
        while (host.log.text.lines().size == lines) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After an error the sheet stays open until its button is pressed (code 2).
        if (host.supportFragmentManager.findFragmentByTag(AuthmeNFCKit.KEY_NFC_READER_TAG) != null) {
            compose.onNodeWithText("Cancel").performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // Any X.509 certificate the host is given; the JDK's trust store has some.
    private fun anyCertificate(): String {
        val store = KeyStore.getInstance(File(System.getProperty("java.home"), "lib/security/cacerts"), null as CharArray?)
        val der = store.getCertificate(store.aliases().nextElement()).encoded
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----"
    }
}
