/*
 * Unit tests for the TLV frame iterator and the yyyyMMdd date parser.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class CardDataParsingTest {
    @Test
    fun tlvFrameSizeIsItsEndOffsetEvenFromAHeaderAlone() {
        // DF22 03 "ABC" ends at 6 (2 tag, 1 length and 3 payload bytes); FF20 82 0001 07 then ends
        // at 6 + 6 = 12.
        val frames = TlvIterator(hexToBytes("DF2203414243FF2082000107"))
        val name = frames.next()
        assertEquals(listOf(0x22, 6, "ABC"), listOf(name.tag, name.size, String(name.payload)))
        val long = frames.next()
        assertEquals(listOf(0x20, 12, listOf<Byte>(7)), listOf(long.tag, long.size, long.payload.toList()))
        assertFalse(frames.hasNext())
        // The length 0x012C plus the 5 header bytes gives 305, even though no payload follows.
        val header = TlvIterator(hexToBytes("FF2082012C")).next()
        assertEquals(listOf(0x20, 305), listOf(header.tag, header.size))
    }

    @Test
    fun parseDateGivesIsoDateOrNull() {
        assertEquals("2034-01-31", parseDate("20340131"))
        assertNull(parseDate("2034/01/31"))
        assertNull(parseDate(""))
    }
}
