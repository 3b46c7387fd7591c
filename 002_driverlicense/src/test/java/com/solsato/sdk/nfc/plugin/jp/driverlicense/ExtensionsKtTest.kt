/*
 * Unit tests for the byte and date helpers: ASN.1 frame walking, Japanese era conversion both
 * ways, yyyyMMdd reformatting, and TlvFrameSequence with long lengths.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ExtensionsKtTest {
    /**
     * Builds bytes from ints so values above 0x7F can be written plainly.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun asn1FramesSkipHighBytesAndStopAtATruncatedEntry() {
        // Trace: 0x80 and 0xAA are skipped, 0x12 takes 41 42, 0xFF is skipped and 0x13 is empty.
        // 0x14 claims 5 bytes with only 3 left, so the walk stops before 0x15.
        val frames = bytes(0x80, 0xAA, 0x12, 2, 0x41, 0x42, 0xFF, 0x13, 0, 0x14, 5, 1, 0x15, 0)
            .asn1FrameIterator().map { it.tag to it.value!!.toList() }.toList()
        assertEquals(listOf(0x12 to listOf<Byte>(0x41, 0x42), 0x13 to listOf()), frames)
        // A lone tag with no length byte yields nothing.
        assertEquals(0, bytes(0x12).asn1FrameIterator().count())
    }

    @Test
    fun eraDatesConvertOnBothSidesOfEachEraBoundaryAndBlankDatesAreNull() {
        // Each era code adds its base year, e.g. "1450729" gives 1867 + 45 = 1912-07-29.
        assertEquals(listOf("1868-01-01", "1912-07-29", "1912-07-30", "1926-12-24", "1926-12-25", "1989-01-07",
            "1989-01-08", "2019-04-30", "2019-05-01", null, null),
            listOf("1010101", "1450729", "2010730", "2151224", "3011225", "3640107", "4010108", "4310430", "5010501",
                "0000000", "*******").map { it.convertJapaneseDate()?.formatISO8601Date() })
    }

    @Test
    fun isoDatesComeFromYyyyMmDdAndUnreadableOnesAreNull() {
        assertEquals("2024-02-29", "20240229".formatToIso8601Date())
        assertNull("ffffffff".formatToIso8601Date())
    }

    @Test
    fun japaneseDatesNameTheEraByItsFirstYear() {
        val format = SimpleDateFormat("yyyy-MM-dd")
        assertEquals(listOf("令和1年5月1日", "平成30年12月31日", "平成1年1月8日", "昭和63年12月31日", "昭和1年12月25日",
            "大正14年12月31日", "大正1年7月30日", "明治44年12月31日", "明治1年10月23日"),
            listOf("2019-05-01", "2018-12-31", "1989-01-08", "1988-12-31", "1926-12-25", "1925-12-31", "1912-07-30",
                "1911-12-31", "1868-10-23").map { format.parse(it)!!.formatJapaneseDate() })
        assertThrows(IllegalArgumentException::class.java) { format.parse("1867-12-31")!!.formatJapaneseDate() }
    }

    @Test
    fun tlvFramesReadTheLongLengthSkipEmptyOnesAndStopAtPadding() {
        val photo = ByteArray(300) { it.toByte() }
        // 0x82 0x01 0x2C gives length 300 and 0x81 0x90 gives 144; the empty 0x30 frame is dropped
        // and 0xFF ends the walk, so 0x13 is never read.
        val frames = TlvFrameSequence(bytes(0x5F, 0x40, 0x82, 0x01, 0x2C) + photo + bytes(0x30, 0, 0x5F, 0x01, 0x81, 0x90) +
            photo.copyOf(144) + bytes(0x12, 1, 0x41, 0xFF, 0x13, 1, 0x42))
            .frames().map { Triple(it.tag, it.length, it.value!!.toList()) }.toList()
        assertEquals(listOf(Triple(0x5F40, 300, photo.toList()), Triple(0x5F01, 144, photo.copyOf(144).toList()),
            Triple(0x12, 1, listOf<Byte>(0x41))), frames)
    }
}
