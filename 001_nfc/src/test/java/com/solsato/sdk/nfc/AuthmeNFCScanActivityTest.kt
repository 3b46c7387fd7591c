/*
 * Robolectric tests of the full-screen scan activity started through an activity result launcher.
 * launch registers a launcher, lets the kit start the screen with request code 7 and builds the
 * activity from the intent the host recorded. answer waits for the screen to finish and replays
 * its result into the host, so the launcher callback fills answer. The first test walks the guide,
 * the PIN step, a wrong and a right card and two cancellations; the second checks that a missing
 * or unsigned certificate ends the screen cancelled with code 6.
 */
package com.solsato.sdk.nfc

import android.app.Activity
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import com.solsato.sdk.nfc.data.NfcActivityResult
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.plugin.jp.driverlicense.JpDriverLicenseReaderFactory
import com.solsato.sdk.nfc.stub.ShadowSimIsoDep
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCScanActivity
import com.solsato.sdk.nfc.ui.presentation.DefaultStartActivityForNfcResult
import java.io.File
import java.security.KeyStore
import java.util.Base64
import kotlin.test.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSimIsoDep::class])
class AuthmeNFCScanActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var host: FragmentActivity
    private var answer: NfcActivityResult<NfcDataResult>? = null

    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        AuthmeNFCKit.fragmentInstance = null
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /** Launches the scan screen through the host's launcher; [behind] shows what lies behind the certificate check. */
    private fun launch(behind: Boolean = true): ActivityController<AuthmeNFCScanActivity> {
        val launcher = host.activityResultRegistry.register("scan", DefaultStartActivityForNfcResult()) { answer = it }
        AuthmeNFCKit.start(launcher, host, JpDriverLicenseReaderFactory(), mapOf("pinCode1" to "1234", "pinCode2" to "5678"), 7)
        val screen = Robolectric.buildActivity(AuthmeNFCScanActivity::class.java, shadowOf(host).peekNextStartedActivity()).setup()
        // Drawing ScanGuideContent directly puts the guide on screen without the certificate
        // check's dialog; with behind false the activity's own content stays.
        if (behind) screen.get().run { setContent { ScanGuideContent() } }
        return screen
    }

    /** What the host's launcher gets back once the screen has finished. */
    private fun answer(screen: ActivityController<AuthmeNFCScanActivity>): NfcActivityResult<NfcDataResult>? {
        compose.waitFor { screen.get().isFinishing }
        answer = null
        // nextStartedActivity consumes the intent that launch left queued, so the next launch
        // peeks a fresh one.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivity, shadowOf(screen.get()).resultCode,
            shadowOf(screen.get()).resultIntent)
        screen.pause().stop().destroy()
        return answer
    }

    @Test
    fun behindTheCheckTheScreenGuidesScansAndReturnsTheCard() {
        setCertificate(anyCertificate())
        val screen = launch()
        // Index 0 because the guide text can appear in more than one node.
        compose.onAllNodesWithText("Read your driver's licence")[0].assertExists()
        compose.onNodeWithText("Confirm").performClick()
        compose.onNodeWithText("Enter PINs").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        screen.newIntent(licence("0000").intent())
        compose.waitFor { compose.onAllNodesWithText("Wrong PIN. 2 tries left.").fetchSemanticsNodes().isNotEmpty() }
        // The screen keeps running after the wrong PIN, so the next card given to it is read.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Confirm").performClick()
        screen.newIntent(licence("1234").intent())
        val read = answer(screen)!!
        assertEquals(Activity.RESULT_OK to 0, read.resultCode to read.nfcCode)
        assertEquals("山田太郎", read.data!!.info!!["name"])

        // The close icon, described as Cancel, returns code 4; back returns code 2.
        launch().also { compose.onNodeWithContentDescription("Cancel").performClick() }.let { assertEquals(4, answer(it)!!.nfcCode) }
        launch().also { it.get().onBackPressed() }.let { assertEquals(2, answer(it)!!.nfcCode) }
    }

    @Test
    fun theCheckRefusesWithoutSetupAndWithACertificateTheRootDoesNotSign() {
        // No certificate shows Missing Data; a real certificate that the kit's root did not sign
        // shows Invalid.
        mapOf("Missing Data" to null, "Invalid" to anyCertificate()).forEach { (title, certificate) ->
            setCertificate(certificate)
            val screen = launch(behind = false)
            compose.onNodeWithText(title).assertExists()
            compose.onNodeWithText("Confirm").performClick()
            // Both refusals give RESULT_CANCELED, code 6 and no data.
            assertEquals(NfcActivityResult<NfcDataResult>(Activity.RESULT_CANCELED, 6, null), answer(screen))
        }
    }

    // Any X.509 certificate, as PEM with line breaks: the JDK's trust store has some.
    private fun anyCertificate(): String {
        // The JDK's cacerts store, opened with no password; its first alias gives any one
        // certificate.
        val store = KeyStore.getInstance(File(System.getProperty("java.home"), "lib/security/cacerts"), null as CharArray?)
        val der = store.getCertificate(store.aliases().nextElement()).encoded
        // The MIME encoder breaks the Base64 into 76-character lines, giving the line breaks PEM
        // text has.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----"
    }
}
