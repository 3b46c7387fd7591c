/*
 * Tests of the basic-info reader and the PIN-tries query against a shadowed IsoDep that replays
 * queued answers.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.solsato.sdk.nfc.data.PinCodeException
import com.solsato.sdk.nfc.plugin.jp.myna.data.JpMyNumberAttributes
import java.util.LinkedList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowIsoDep

// The card answers in turn from a queue: a command past its end fails with IOException.
@RunWith(RobolectricTestRunner::class)
class ReadBasicInfoTest {
    private val answers = LinkedList<ByteArray>()
    private val session = IsoDepSession(ShadowIsoDep.newInstance().also { shadowOf(it).setTransceiveResponseQueue(answers) })
    private val ok = hexToBytes("9000")

    private fun attributes(vararg elements: Pair<Int, String>): JpMyNumberAttributes {
        // Each element is DF, the tag, a one-byte length and the UTF-8 value; for example, 0x25 to
        // "2" becomes DF25 01 32.
        val body = elements.fold(ByteArray(0)) { all, (tag, value) ->
            all + hexToBytes("DF%02X%02X".format(tag, value.toByteArray().size)) + value.toByteArray()
        }
        // The high length byte is fixed at 00, so the body must stay under 256 bytes.
        val file = hexToBytes("FF208200%02X".format(body.size)) + body
        // The three answers are used in turn: a bare 9000, the file's first 7 bytes, then the
        // whole file, each followed by 9000.
        answers += listOf(ok, file.copyOf(7) + ok, file + ok)
        return BasicInfoReader.readBasicInfo(session)
    }

    @Test
    fun attributesGoByTagAndGenderCodesBecomeWords() {
        // Tags given out of order are placed by tag, and 0x21 and 0x30 are ignored.
        assertEquals(JpMyNumberAttributes("山田花子", "東京都千代田区", "19900101", "female"), attributes(0x21 to "1",
            0x25 to "2", 0x24 to "19900101", 0x30 to "?", 0x23 to "東京都千代田区", 0x22 to "山田花子"))
        for ((code, word) in listOf("1" to "male", "9" to "適用不能", "3" to "unknown")) {
            assertEquals(word, attributes(0x25 to code).sex)
        }
    }

    @Test
    fun triesLeftComeFromTheStatusWordAndNoneLeftStopsBeforeVerify() {
        // 63C2 reads as 2 tries, 9000 as -1, and 6984 raises PinCodeException carrying that
        // status.
        answers += listOf("63C2", "9000", "6984").map(::hexToBytes)
        assertEquals(2, session.remainingPinTries())
        assertEquals(-1, session.remainingPinTries())
        val refused = assertThrows(PinCodeException::class.java) { session.remainingPinTries() }
        assertEquals(0x69.toByte() to 0x84.toByte(), refused.sw1 to refused.sw2)
        // After 63C0 (no tries left), the read raises 6984 itself instead of sending a verify.
        // Both answers are used and no further command is made, since one would fail with
        // IOException.
        answers += listOf(ok, hexToBytes("63C0"))
        val blocked = assertThrows(PinCodeException::class.java) { runBlocking { ReadBasicInfo(session, BasicInfoReader("1234"))() } }
        assertEquals(0x69.toByte() to 0x84.toByte(), blocked.sw1 to blocked.sw2)
        assertTrue(answers.isEmpty())
    }
}
