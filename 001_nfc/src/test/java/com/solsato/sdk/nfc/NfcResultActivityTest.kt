/*
 * Robolectric tests of the result screen: with a DefaultNfcDataResult in the intent extra it lists
 * each keyMapping label beside its info value plus a photo row, and with none it finishes
 * cancelled.
 */
package com.solsato.sdk.nfc

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.solsato.sdk.nfc.data.DefaultNfcDataResult
import com.solsato.sdk.nfc.extension.toBase64
import com.solsato.sdk.nfc.plugin.jp.driverlicense.R
import com.solsato.sdk.nfc.ui.presentation.NfcResultActivity
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NfcResultActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theScreenListsLabelledValuesAndThePhotoAndAValueTurnsEditable() {
        // The photo is a 16 by 12 bitmap encoded to Base64; only its presence matters, since it
        // adds a third list row.
        val result = DefaultNfcDataResult(Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).toBase64(),
            mapOf("pin1" to "1234", "pin2" to "5678"),
            mapOf("pin1" to R.string.sdk_ocr_jpn_nfcDrvingLicense_password_password1,
                "pin2" to R.string.sdk_ocr_jpn_nfcDrvingLicense_password_password2))
        Robolectric.buildActivity(NfcResultActivity::class.java,
            Intent().putExtra(AuthmeNFCKit.KEY_NFC_READER_INFO, result)).setup()
        // Labels come from the string resources in keyMapping, so PIN 1 and PIN 2 must appear
        // beside 1234 and 5678.
        listOf("PIN 1", "1234", "PIN 2", "5678").forEach { compose.onNodeWithText(it).assertExists() }
        // Row 2, after the two values, is the photo's: it is there only with a photo.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        compose.onNodeWithText("5678").performClick()
        // Tapping the value turns it into a text field, a node with a set-text action, that starts
        // with the same text.
        compose.onNode(hasSetTextAction() and hasText("5678")).assertExists()
    }

    @Test
    fun withoutAResultTheScreenFinishesCancelled() {
        // An Intent with no extra must make the activity finish during setup with RESULT_CANCELED.
        val screen = Robolectric.buildActivity(NfcResultActivity::class.java, Intent()).setup().get()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
