/*
 * Robolectric tests that drive the licence reader end to end against a simulated IsoDep card. They
 * walk the guide and PIN screens, read a card with one or both PINs, and count wrong PINs down to
 * a block. They also check CardApduChannel's status-word errors and the JPEG 2000 header trimming.
 * Static state in AuthmeNFCKit is reset before and after each test, and runUntil pumps the main
 * looper and the Compose clock while the read runs.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import android.content.Intent
import android.nfc.tech.IsoDep
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.data.NfcReaderError
import com.solsato.sdk.nfc.data.PinCodeException
import com.solsato.sdk.nfc.extension.decodeBase64ToBitmap
import com.solsato.sdk.nfc.stub.ShadowSimIsoDep
import com.solsato.sdk.nfc.stub.SimCard
import com.solsato.sdk.nfc.stub.hex
import com.solsato.sdk.nfc.stub.jis
import com.solsato.sdk.nfc.stub.jp2
import com.solsato.sdk.nfc.stub.licenceCard
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCScanActivity
import java.time.Duration
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
class JpDriverLicenseReaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A 16x12 ARGB image: red is column * 8, green is row * 8 and blue is 0x80, e.g. index 17 is
     * column 1, row 1, giving red 8 and green 8.
     */
    private val pixels = IntArray(16 * 12) { 0xFF000080.toInt() or (it % 16 * 8 shl 16) or (it / 16 * 8 shl 8) }
    /**
     * By the expected maps, "3600401" becomes birthDate 1985-04-01 (1925 + 60), "0000000" an empty
     * motorcycleLicenseDate and "4150520" ordinaryVehicleLicenseDate 2003-05-20 (1988 + 15); the
     * trailing 22 2F in the address is expected as "?".
     */
    private val card = licenceCard("1234", "5678", "20240131", "20290131", mapOf(0x11 to hex("2019"),
        0x12 to jis("山田太郎"), 0x16 to "3600401".toByteArray(), 0x17 to jis("東京都千代田区霞が関") + hex("222F"),
        0x21 to "123456789012".toByteArray(), 0x22 to "0000000".toByteArray(), 0x26 to "4150520".toByteArray()),
        "東京都千代田区", jp2(16, 12, pixels))
    /**
     * The fields returned when no first PIN is given.
     */
    private val common = mapOf("specificationVersionNumber" to "003002", "dateOfIssue" to "2024-01-31",
        "expirationDate" to "2029-01-31", "cardManufacturerIdentifier" to "1", "cryptographicFunctionIdentifier" to "1")
    /**
     * The fields returned with the first PIN; the second PIN adds registeredDomicile on top.
     */
    private val personal = common + mapOf("jisX0208EstablishmentYearNumber" to "2019", "name" to "山田太郎",
        "birthDate" to "1985-04-01", "address" to "東京都千代田区霞が関?", "documentNumber" to "123456789012",
        "motorcycleLicenseDate" to "", "ordinaryVehicleLicenseDate" to "2003-05-20")

    @Before
    fun reset() {
        AuthmeNFCKit.fragmentInstance = null
        certificate(null)
    }

    @After
    fun clear() = certificate(null)

    /**
     * Writes the private static certificate field by reflection; the tests clear it and set it
     * only after the activity is set up.
     */
    private fun certificate(value: String?) =
        AuthmeNFCKit::class.java.getDeclaredField("certificate").run { isAccessible = true; set(null, value) }

    // The scan screen as AuthmeNFCKit.start(launcher, ...) opens it; set up afterwards, so tags are read.
    private fun scanScreen(): ActivityController<AuthmeNFCScanActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), AuthmeNFCScanActivity::class.java)
        return Robolectric.buildActivity(AuthmeNFCScanActivity::class.java,
            intent.putExtra(AuthmeNFCKit.KEY_NFC_READER, JpDriverLicenseReaderFactory())).setup().also { certificate("any") }
    }

    /**
     * Null while the scan sheet fragment is not shown.
     */
    private fun sheet(screen: ActivityController<AuthmeNFCScanActivity>) =
        screen.get().supportFragmentManager.findFragmentByTag(AuthmeNFCKit.KEY_NFC_READER_TAG)

    /**
     * Runs up to 800 rounds of 50 ms on both the main looper and the Compose clock, with a short
     * real sleep so work on other threads can progress; fails if done never turns true.
     */
    private fun runUntil(done: () -> Boolean) {
        repeat(800) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(5)
        }
        fail("no answer")
    }

    @Test
    fun scanScreenGuidesToThePinScreenThenReadsEverythingWithBothPins() {
        val screen = scanScreen()
        screen.get().setContent { screen.get().ScanGuideContent() }
        val tabs = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        tabs.assertCountEquals(3)
        compose.onNodeWithText("Step 1").assertIsDisplayed()
        // The swipe moves the guide to Step 2, and a tab click then jumps to Step 3.
        compose.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
        compose.onNodeWithText("Step 2").assertIsDisplayed()
        tabs[1].assertIsSelected()
        tabs[2].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Step 3").assertIsDisplayed()
        val button = compose.onNodeWithText("Confirm")
        button.performClick()
        // Confirm opens the PIN screen, not the scan sheet.
        assertNull(sheet(screen))
        compose.onNodeWithText("Enter PINs").assertIsDisplayed()
        button.assertIsEnabled()
        val fields = compose.onAllNodes(hasSetTextAction())
        // Field 0 is the first PIN and field 1 the second. A length other than 0 or 4 disables the
        // button, and so does an empty first PIN while the second is filled.
        for ((field, text, enabled) in listOf(Triple(0, "12", false), Triple(0, "1234", true), Triple(1, "56", false),
            Triple(1, "5678", true), Triple(0, "12345", false), Triple(0, "", false), Triple(0, "1234", true))) {
            fields[field].performTextReplacement(text)
            button.assert(if (enabled) isEnabled() else isNotEnabled())
        }
        button.performClick()
        assertNotNull(sheet(screen))

        // Delivering the card's tag as a new intent starts the read, and the activity finishes
        // with the result.
        screen.newIntent(card.intent())
        runUntil { screen.get().isFinishing }
        val result = shadowOf(screen.get()).resultIntent.getParcelableExtra<NfcDataResult>("nfc_result")!!
        assertEquals(personal + ("registeredDomicile" to "東京都千代田区"), result.info)
        val photo = result.photoBitmapBase64!!.decodeBase64ToBitmap()
        assertEquals(16 to 12, photo.width to photo.height)
        // The photo comes back as JPEG (lossy), so each channel may drift a little.
        assertTrue(pixels.indices.all { i ->
            (0..16 step 8).all { abs((photo.getPixel(i % 16, i / 16) shr it and 255) - (pixels[i] shr it and 255)) <= 16 }
        })
    }

    @Test
    fun scanSheetReadsWhatEachPinOpensAndCountsWrongPins() {
        val screen = scanScreen()
        // Starts the kit with the given first PIN and an empty second one, and keeps only the
        // first callback answer.
        fun read(pin1: String): Pair<Int, Any?> {
            var answer: Pair<Int, Any?>? = null
            AuthmeNFCKit.start(screen.get(), JpDriverLicenseReaderFactory(), mapOf("pinCode1" to pin1, "pinCode2" to ""))
            AuthmeNFCKit.setAuthmeNfcResultCallback(screen.get()) { code, result ->
                answer = answer ?: (code to (result?.info ?: result))
            }
            screen.newIntent(card.intent())
            runUntil { answer != null }
            shadowOf(Looper.getMainLooper()).idle()
            // Cancels a still-open sheet so the next round starts from a closed one.
            if (sheet(screen) != null) compose.onNodeWithText("Cancel").performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return answer!!
        }
        // The same card object keeps its PIN counter across rounds. An empty PIN reads only the
        // common fields and the right one reads the personal fields. Three wrong ones then give
        // codes 9, 9 and 10, with two tries left, then one, then blocked.
        assertEquals(listOf(0 to common, 0 to personal, 9 to NfcReaderError.PinWrongError(2),
            9 to NfcReaderError.PinWrongError(1), 10 to NfcReaderError.BlockedError),
            listOf("", "1234", "0000", "0000", "0000").map(::read))
    }

    @Test
    fun verifyPinTellsEachStatusWordApart() {
        // The card's MF holds PIN 1 "1234" with, by the answers below, two tries.
        val simCard = SimCard(hex("07")).apply { mf.pin(1, "1234", 2); df(hex("A0")) }
        val channel = CardApduChannel(IsoDep.get(simCard.tag()).apply { connect() })
        fun verify(pin: String) = try {
            channel.verifyPin(pin.toByteArray())
            "9000"
        } catch (e: PinCodeException) {
            "%02X%02X %s".format(e.sw1, e.sw2, e.message)
        }
        // The right PIN gives 9000 and two wrong ones give 63C1 and 63C0. A blocked PIN refuses
        // even the right one with 6984, and after selecting DF A0 the check answers 6A88.
        val answers = listOf("1234", "0000", "0000", "1234").map(::verify)
        channel.selectDedicatedFile(hex("A0"))
        assertEquals(listOf("9000", "63C1 暗証番号が間違っています。残り1", "63C0 暗証番号が間違っています。ブロックされました",
            "6984 暗証番号がブロックされています。", "6A88 不明なエラーです。"), answers + verify("1234"))
    }

    @Test
    fun readFileFailsWhenTheCardRefusesAChunkPartWay() {
        // The EF holds only 100 bytes, so a read of 880 is refused part way and the status word
        // 6B00 comes back in CardStatusException.
        val simCard = SimCard(hex("08")).apply { mf.ef(1, ByteArray(100)) }
        val channel = CardApduChannel(IsoDep.get(simCard.tag()).apply { connect() })
        channel.selectElementaryFile(hex("0001"))
        val error = assertThrows(CardStatusException::class.java) { channel.readFile(880) }
        assertEquals("6B00", "%02X%02X".format(error.sw1, error.sw2))
    }

    @Test
    fun processJpg2000DropsWhatPrecedesTheJp2Signature() {
        val signature = hex("0000000C6A5020200D0A")
        // Bytes before the JP2 signature are dropped.
        assertArrayEquals(signature + hex("FF"), (hex("5F4082") + signature + hex("FF")).processJPG2000())
        val codestream = hex("FF4F00000C6A50")
        // A stream without the full signature, even with a partial match inside, comes back
        // unchanged.
        assertArrayEquals(codestream, codestream.processJPG2000())
    }
}
