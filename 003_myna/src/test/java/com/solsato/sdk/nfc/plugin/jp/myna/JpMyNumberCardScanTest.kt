/*
 * Robolectric tests that run the scan activity against a simulated My Number card. The first test
 * walks the guide pager, the PIN screen and the scan sheet, then checks the result intent. The
 * second starts the sheet through AuthmeNFCKit.start and checks the codes for a wrong PIN and a
 * blocked PIN. One factory serves every screen in a test and ends up holding the entered PIN. Each
 * screen built is kept so that its sheet can be dismissed afterwards.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color.LTGRAY
import android.graphics.Color.WHITE
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.data.NfcReaderError
import com.solsato.sdk.nfc.extension.decodeBase64ToBitmap
import com.solsato.sdk.nfc.plugin.jp.myna.data.JpMyNumberCardResult
import com.solsato.sdk.nfc.stub.Pin
import com.solsato.sdk.nfc.stub.ShadowSimIsoDep
import com.solsato.sdk.nfc.stub.SimCard
import com.solsato.sdk.nfc.stub.jp2
import com.solsato.sdk.nfc.stub.myNumberCard
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCScanActivity
import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary
import java.time.Duration
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// A taller screen than the default, so the guide's dots lie inside the pager; NATIVE graphics to draw them.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSimIsoDep::class], qualifiers = "h700dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JpMyNumberCardScanTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val factory = JpMyNumberCardReaderFactory()
    /**
     * Each pixel is x*8 red, y*10 green and 0x40 blue, so pixel 17 (x 1, y 1) is 0x080A40; no
     * channel exceeds 120, inside the range jp2 stores exactly.
     */
    private val image = IntArray(16 * 12) { it % 16 * 0x080000 + it / 16 * 0x000A00 + 0x40 }
    private val screens = mutableListOf<ActivityController<AuthmeNFCScanActivity>>()

    private fun card(tries: Int = 3) = myNumberCard("1234", "123456789012", "山田花子", "東京都千代田区永田町一丁目",
        "19900101", "2", "20340101", jp2(16, 12, image), tries)

    /**
     * The PIN object of the card-input-support application, inspected after a read for its tries
     * and whether it was verified.
     */
    private fun pin(card: SimCard) = card.df(hexToBytes("D3921000310001010408")).files[0x11] as Pin

    private fun certificate(value: String?) =
        AuthmeNFCKit::class.java.getDeclaredField("certificate").run { isAccessible = true; set(null, value) }

    // The content behind the certificate check; tags are read once the kit holds a certificate.
    private fun scanScreen(): ActivityController<AuthmeNFCScanActivity> {
        // The certificate and fragment live on the kit object, not the test, so both are cleared
        // before each screen is built.
        certificate(null)
        AuthmeNFCKit.fragmentInstance = null
        val intent = Intent(ApplicationProvider.getApplicationContext(), AuthmeNFCScanActivity::class.java)
        val screen = Robolectric.buildActivity(AuthmeNFCScanActivity::class.java,
            intent.putExtra(AuthmeNFCKit.KEY_NFC_READER, factory)).setup()
        // The guide is set while the certificate is still null; it is set only afterwards so that
        // tags can be read.
        screen.get().setContent { screen.get().ScanGuideContent() }
        certificate("set")
        return screen.also { screens += it }
    }

    private fun sheet(screen: ActivityController<AuthmeNFCScanActivity>) =
        screen.get().supportFragmentManager.findFragmentByTag(AuthmeNFCKit.KEY_NFC_READER_TAG)

    // A sheet left open (after an error) stalls the guide's pager in later tests of this sandbox.
    @After
    fun closeSheets() {
        // Only dialog fragments are dismissed, at once, and idling the looper then runs the work
        // that follows.
        screens.forEach { (sheet(it) as? DialogFragment)?.dismissNow() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(screen: ActivityController<AuthmeNFCScanActivity>, card: SimCard, done: () -> Boolean) {
        // Delivers the card's tag intent as a new intent, then advances the main looper and the
        // Compose clock in 50 ms steps, at most 400 times (20 s of simulated time). The 5 ms sleep
        // lets reading threads run, and the last assert fails if done never became true.
        screen.newIntent(card.intent())
        var steps = 0
        while (!done() && steps++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    // Colours at the centres of the three dots, found going up from the bottom of the pager.
    private fun dots(screen: ActivityController<AuthmeNFCScanActivity>): List<Int> {
        val view = screen.get().window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) }
        val dp = view.resources.displayMetrics.density
        var y = compose.onNode(hasScrollAction()).fetchSemanticsNode().boundsInWindow.bottom.toInt() - 1
        // From the pager's bottom edge, climbs the centre column past white rows to the first
        // drawn pixel, then samples 5 dp above it at the centre and 18 dp to each side.
        while (shot.getPixel(view.width / 2, y) == WHITE) y--
        return (-1..1).map { shot.getPixel((view.width / 2 + it * 18 * dp).toInt(), (y - 5 * dp).toInt()) }
    }

    @Test
    fun guideThenPinScreenThenScanReadsTheCard() {
        val screen = scanScreen()
        compose.onNodeWithText("Step 1").assertIsDisplayed()
        val tabs = compose.onAllNodes(isSelectable()).assertCountEquals(3)
        // The tab is clicked through its semantics action, jumping straight to step 3; the swipe
        // then goes back one page.
        tabs[2].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Step 3").assertIsDisplayed()
        compose.onNode(hasScrollAction()).performTouchInput { swipeRight() }
        compose.onNodeWithText("Step 2").assertIsDisplayed()
        tabs[1].assertIsSelected()
        // Only the dot of the current page, step 2, is drawn in the primary colour.
        assertEquals(listOf(LTGRAY, authmeColorPrimary.toArgb(), LTGRAY), dots(screen))

        // The same Confirm button first opens the PIN screen, then, once a valid PIN is entered,
        // opens the scan sheet.
        val scan = compose.onNodeWithText("Confirm")
        scan.performClick()
        compose.onNodeWithText("Enter PIN").assertIsDisplayed()
        assertNull(sheet(screen))
        val pin = compose.onNode(hasSetTextAction())
        // An empty, too short, non-digit and too long entry each leave the button disabled.
        for (text in listOf("", "123", "12a4", "12345")) {
            pin.performTextReplacement(text)
            scan.assertIsNotEnabled()
        }
        pin.performTextReplacement("1234")
        assertEquals(mapOf("pinCode" to "1234"), factory.inputInfo)
        scan.assertIsEnabled().performClick()
        assertNotNull(sheet(screen))

        tap(screen, card()) { screen.get().isFinishing }
        val result = shadowOf(screen.get()).resultIntent.getParcelableExtra<JpMyNumberCardResult>("nfc_result")!!
        // Gender code 2 comes back as female and the expiry date in ISO form, while the birth date
        // stays as stored.
        assertEquals(mapOf("idNumber" to "123456789012", "name" to "山田花子", "address" to "東京都千代田区永田町一丁目",
            "dateOfBirth" to "19900101", "gender" to "female", "expiryDate" to "2034-01-01"), result.info)
        val photo = result.photoBitmapBase64!!.decodeBase64ToBitmap()
        assertEquals(16 to 12, photo.width to photo.height)
        // The photo comes back as JPEG (quality 90), so each channel may drift a little.
        val worst = image.indices.maxOf { i ->
            listOf(0, 8, 16).maxOf { abs((image[i] shr it and 255) - (photo.getPixel(i % 16, i / 16) shr it and 255)) }
        }
        assertTrue("off by $worst", worst <= 16)
    }

    /**
     * Starts the sheet directly on a fresh screen with the given PIN and waits for the callback's
     * code and result.
     */
    private fun read(card: SimCard, pin: String): Pair<Int, NfcDataResult?> {
        val screen = scanScreen()
        var answer: Pair<Int, NfcDataResult?>? = null
        AuthmeNFCKit.start(screen.get(), factory, mapOf("pinCode" to pin))
        AuthmeNFCKit.setAuthmeNfcResultCallback(screen.get()) { code, result -> answer = code to result }
        tap(screen, card) { answer != null }
        return answer!!
    }

    @Test
    fun wrongPinGives9WithTriesLeftAndNoTriesLeftGives10WithoutVerify() {
        val card = card()
        // A card with 3 tries and a wrong PIN gives code 9 with 2 tries left, and the card's own
        // counter drops to 2.
        assertEquals(9 to NfcReaderError.PinWrongError(2), read(card, "9999"))
        assertEquals(2, pin(card).tries)
        val blocked = card(tries = 0)
        // With no tries left, the read ends with code 10; the card's PIN is never verified and its
        // count stays 0.
        assertEquals(10 to NfcReaderError.BlockedError, read(blocked, "1234"))
        assertEquals(0, pin(blocked).tries)
        assertFalse(pin(blocked).verified)
    }
}
