/*
 * Robolectric tests of the kit's bottom sheet: a full read flow on one host, how read failures
 * become scan states and errors, and which scan states reach the result callback. Cards are
 * SimCard objects built by licence and served through ShadowSimIsoDep. Both callback forms append
 * a code and payload pair to results, so assertions read its last entry. The kit's certificate and
 * fragment outlive a single test, so tests reset them first. waitFor drives the main looper and
 * the Compose clock while readers work on other threads.
 */
package com.solsato.sdk.nfc

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import com.solsato.sdk.nfc.data.ConnectionException
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.data.NfcReaderError
import com.solsato.sdk.nfc.data.PinCodeException
import com.solsato.sdk.nfc.extension.decodeBase64ToBitmap
import com.solsato.sdk.nfc.plugin.jp.driverlicense.JpDriverLicenseReaderFactory
import com.solsato.sdk.nfc.protocol.AuthmeNfcReader
import com.solsato.sdk.nfc.protocol.AuthmeNfcResultCallback
import com.solsato.sdk.nfc.protocol.DataNotMatchException
import com.solsato.sdk.nfc.protocol.NFCScanState
import com.solsato.sdk.nfc.stub.ShadowSimIsoDep
import com.solsato.sdk.nfc.stub.SimCard
import com.solsato.sdk.nfc.stub.jis
import com.solsato.sdk.nfc.stub.jp2
import com.solsato.sdk.nfc.stub.licenceCard
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCKitFragment
import com.solsato.sdk.nfc.ui.presentation.NfcReadCoroutine
import com.solsato.sdk.nfc.ui.presentation.NfcScanSheetViewModel
import com.solsato.sdk.nfc.ui.presentation.ScanResultObserver
import java.time.Duration
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSimIsoDep::class])
class AuthmeNFCKitTest {
    /**
     * An empty rule, because Robolectric builds the activities; the rule only finds nodes and
     * drives the Compose clock.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val results = mutableListOf<Pair<Int, NfcDataResult?>>()
    /**
     * Used on every other start so both setAuthmeNfcResultCallback overloads are exercised.
     */
    private val callback = object : AuthmeNfcResultCallback<NfcDataResult> {
        override fun onReceiveResult(code: Int, result: NfcDataResult?) { results += code to result }
    }

    // A Compose test that ends with UI work posted stalls every later Compose test in this JVM.
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs every sheet outcome on one host in order: a refused start, a good read, a wrong PIN
     * then a good read on the same sheet, and a blocked card then Cancel.
     */
    @Test
    fun theSheetReadsATappedCardAndReportsEachOutcome() {
        setCertificate(null)
        AuthmeNFCKit.fragmentInstance = null
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(host.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        fun start(lambda: Boolean) {
            shadowOf(Looper.getMainLooper()).idle()
            AuthmeNFCKit.start(host, JpDriverLicenseReaderFactory(), mapOf("pinCode1" to "1234", "pinCode2" to "5678"))
            if (lambda) AuthmeNFCKit.setAuthmeNfcResultCallback(host) { code, result -> results += code to result }
            else AuthmeNFCKit.setAuthmeNfcResultCallback(host, callback)
        }
        // Waits for a non-null payload under the given code; an error code such as 9 still carries
        // its NfcReaderError, so failures fit too.
        fun tap(card: SimCard, code: Int): NfcDataResult? {
            AuthmeNFCKit.onNewIntent(host, card.intent())
            compose.waitFor { results.lastOrNull()?.let { it.first == code && it.second != null } == true }
            return results.last().second
        }
        fun assertCardRead(read: NfcDataResult?) {
            assertEquals("山田太郎", read?.info?.get("name"))
            assertEquals(16 to 12, read!!.photoBitmapBase64!!.decodeBase64ToBitmap().run { width to height })
        }

        start(lambda = true)
        // Without a certificate the sheet shows Missing Data, and confirming it leaves results
        // holding only code 1 with no payload.
        compose.onNodeWithText("Missing Data").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        assertEquals(listOf<Any>(1 to null), results)

        AuthmeNFCKit.setup("certificate")
        // setup may run once; a second call throws.
        assertFailsWith<IllegalStateException> { AuthmeNFCKit.setup("certificate") }
        start(lambda = false)
        // The shadow adapter lists the host as enabled once a sheet has started.
        assertEquals(host, shadowOf(NfcAdapter.getDefaultAdapter(host)).enabledActivity)
        assertCardRead(tap(licence("1234"), 0))

        start(lambda = true)
        assertEquals(NfcReaderError.PinWrongError(2), tap(licence("0000"), 9))
        // The sheet stays open after an error: a second tap reads the card.
        assertCardRead(tap(licence("1234"), 0))

        start(lambda = false)
        // With tries 0 even the right PIN gives BlockedError under code 10; Cancel then reports
        // code 2 and the adapter records the host as disabled.
        assertEquals(NfcReaderError.BlockedError, tap(licence("1234", tries = 0), 10))
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(2 to null, results.last())
        assertEquals(host, shadowOf(NfcAdapter.getDefaultAdapter(host)).disabledActivity)
    }

    /**
     * Each failure is thrown from readData and must leave both the reader's scan state and the
     * view model's published error as listed. PIN failures are built from two status bytes: 0x63
     * 0xC2 must map to PinCodeWrong with 2 tries, while 0x6A 0x82 falls to ReadFailed like an
     * unlisted exception.
     */
    @Test
    fun readFailuresMapToAScanStateAndAnError() = runBlocking {
        fun pin(sw1: Int, sw2: Int) = PinCodeException("", sw1.toByte(), sw2.toByte())
        mapOf(
            ConnectionException(Exception()) to (NFCScanState.ReadFailed to NfcReaderError.ConnectionError),
            DataNotMatchException(Exception()) to (NFCScanState.DataNotMatch to NfcReaderError.DataNotMatchError),
            pin(0x63, 0xC2) to (NFCScanState.PinCodeWrong to NfcReaderError.PinWrongError(2)),
            pin(0x63, 0xC0) to (NFCScanState.Blocked to NfcReaderError.BlockedError),
            pin(0x69, 0x84) to (NFCScanState.Blocked to NfcReaderError.BlockedError),
            pin(0x6A, 0x82) to (NFCScanState.ReadFailed to NfcReaderError.UnExpectedError),
            IllegalStateException() to (NFCScanState.ReadFailed to NfcReaderError.UnExpectedError),
        ).forEach { (error, expected) ->
            val reader = FailingReader(error)
            val viewModel = NfcScanSheetViewModel(JpDriverLicenseReaderFactory(), null, null).apply { this.reader = reader }
            NfcReadCoroutine(viewModel, SimCard().tag()).read()
            assertEquals(expected, reader.nfcScanState.value to viewModel.state.value, "$error")
        }
    }

    @Test
    fun onlyOutcomeStatesReportACode() {
        val sheet = AuthmeNFCKitFragment()
        val codes = NFCScanState.entries.associateWith { state ->
            results.clear()
            sheet.resultCallback = callback
            ScanResultObserver(mutableStateOf(state), mutableStateOf(null), sheet).observe()
            // singleOrNull keeps a code only when exactly one result arrived; states that report
            // nothing give null and are dropped below.
            results.singleOrNull()?.first
        }.filterValues { it != null }
        assertEquals(mapOf(NFCScanState.DataNotMatch to 1, NFCScanState.ReadFailed to 1, NFCScanState.NotFill to 1,
            NFCScanState.PinCodeWrong to 9, NFCScanState.Blocked to 10), codes)
    }

    /**
     * Throws the given error from readData; the other steps do nothing and refreshState forwards
     * to the base class's refreshScanState.
     */
    private class FailingReader(private val error: Throwable) : AuthmeNfcReader() {
        override fun create(tag: Tag) {}
        override fun startReading() {}
        override fun setup(map: Map<String, String>) {}
        override suspend fun readData() = throw error
        override suspend fun refreshState(state: NFCScanState) = refreshScanState(state)
        override fun getResult(): NfcDataResult? = null
    }
}

/**
 * Writes the static certificate field directly (set with a null receiver), since setup refuses a
 * second call and tests need it cleared or replaced.
 */
internal fun setCertificate(value: String?) =
    AuthmeNFCKit::class.java.getDeclaredField("certificate").run { isAccessible = true; set(null, value) }

/**
 * PIN 2 is fixed at 5678, and the 16 by 12 photo takes 192 pixel values, one per pixel.
 */
internal fun licence(pin1: String, tries: Int = 3) = licenceCard(pin1, "5678", "20240131", "20290131",
    mapOf(0x12 to jis("山田太郎")), "東京都千代田区", jp2(16, 12, IntArray(192) { it * 0x010101 }), tries)

/** Runs the main looper and the Compose clock until [done]: the readers work on other threads too. */
internal fun ComposeTestRule.waitFor(done: () -> Boolean) {
    // Fails with an IllegalStateException after 30 seconds; each pass advances the looper and the
    // Compose clock by 50 ms, then sleeps 5 ms so reader threads can progress.
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        mainClock.advanceTimeBy(50)
        Thread.sleep(5)
    }
}
