/*
 * Byte, hex and date helpers for card data: hex conversion, a lazy tag-length-value scanner used
 * by CommonDataReader, a search that trims bytes to a fixed marker, null-tolerant decoders with
 * fallback text, and conversions between Japanese era dates and Gregorian strings. The date
 * helpers use SimpleDateFormat with the default time zone, which parses leniently by default.
 */
@file:JvmName("ExtensionsKt")

package com.solsato.sdk.nfc.plugin.jp.driverlicense

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Parses two characters per byte, so "0aFF" gives 0x0A, 0xFF. An odd trailing character becomes
 * its own byte, and a non-hex pair throws NumberFormatException.
 */
fun String.hexToByteArray(): ByteArray {
    return chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun ByteArray.toHexString(): String {
    return joinToString("") { "%02X".format(it) }
}

/**
 * Tag bytes with the high bit set, and 0xAA, are skipped alone; any other tag takes the next byte
 * as a one-byte length. For example, 45 02 01 02 FF 46 01 07 yields (0x45, 01 02) and then (0x46,
 * 07). Scanning stops when a length runs past the end or a tag is the last byte.
 */
fun ByteArray.asn1FrameIterator() = sequence {
    var index = 0
    while (index < size) {
        val tag = this@asn1FrameIterator[index].toInt() and 0xFF
        if (((tag and 0x80) != 0) || tag == 0xAA) {
            index++
        }
        else if (index + 1 < size) {
            val length = this@asn1FrameIterator[index + 1].toInt() and 0xFF
            if(index + 2 + length > size) {
                break
            }
            val value = copyOfRange(index + 2, index + 2 + length)
            index += 2 + length
            yield(ASN1Frame(tag, length, value))
        }
        else {
            break
        }
    }
}

/**
 * Returns a copy that starts at the first match of the marker, or this same array when there is no
 * match.
 */
fun ByteArray.processJPG2000(): ByteArray {
    Log.d("VisualAP", "processJPG2000")
    val subarray = byteArrayOf(0x00, 0x00, 0x00, 0x0C, 0x6A, 0x50, 0x20, 0x20, 0x0D, 0x0A)

    // Find the subarray in the original array
    val index = findSubarrayPosition(this, subarray)
    Log.d("VisualAP", "index: ${index}")
    if(index != null) return this.copyOfRange(index, this.size)
    return this
}

private fun findSubarrayPosition(bytes: ByteArray, subarray: ByteArray): Int? {
    for (i in bytes.indices) {
        if (bytes[i] == subarray.first() && i + subarray.size <= bytes.size) {
            if (bytes.copyOfRange(i, i + subarray.size).contentEquals(subarray)) {
                return i
            }
        }
    }
    return null
}

fun ByteArray?.parseYearCode() : String {
    return this?.toHexString() ?: "Invalid Year Code"
}

/**
 * Treats each byte as a character that must be a decimal digit, so ASCII "0501" stays "0501"; any
 * other character throws IllegalArgumentException.
 */
fun ByteArray?.parseDate() : String {
    return this?.let { bytes ->
        bytes.map { it.toInt().toChar().digitToInt() }.joinToString(""){ it.toString() }
    } ?: "Invalid Date"

}

fun ByteArray?.decodeHexString() : String {
    return this?.toString(Charsets.UTF_8) ?: "Invalid Hex String"
}


fun String.convertJapaneseDate(): Date? {
    // 如果輸入表示無有效日期，回傳 null
    if (this == "*******" || this.substring(1) == "000000") return null

    // 解析年曆碼
    val eraCode = this[0].toString().toInt()
    // Expects an era digit followed by YYMMDD. For example, "4310430" gives 31 + 1988 = 2019, so
    // the date is 2019-04-30. Input shorter than 7 characters throws, and an unknown era adds
    // nothing.
    var year = this.substring(1, 3).toInt()
    val month = this.substring(3, 5).toInt()
    val day = this.substring(5, 7).toInt()

    // 根據年曆碼計算西元年份
    year += when (eraCode) {
        1 -> 1867 // 明治元年
        2 -> 1911 // 大正元年
        3 -> 1925 // 昭和元年
        4 -> 1988 // 平成元年
        5 -> 2018 // 令和元年
        else -> 0
    }

    // 使用 SimpleDateFormat 解析日期字串
    val dateString = String.format("%04d-%02d-%02d", year, month, day)
    val formatter = SimpleDateFormat("yyyy-MM-dd")
    return formatter.parse(dateString)
}

fun Date.formatISO8601Date(): String {
    val isoFormatter = SimpleDateFormat("yyyy-MM-dd")
    return isoFormatter.format(this)
}

/**
 * For example, "20190501" gives "2019-05-01", and lenient parsing turns "20191301" into
 * "2020-01-01". Unparsable text gives null.
 */
fun String.formatToIso8601Date(): String? {
   return try {
        // 定義輸入日期格式
        val inputFormatter = SimpleDateFormat("yyyyMMdd")
        val date = inputFormatter.parse(this)
        // 定義輸出日期格式
        val outputFormatter = SimpleDateFormat("yyyy-MM-dd")

       // 將 Date 格式化為 ISO8601 標準
        outputFormatter.format(date)
   } catch (e : Exception) {
       null
   }
}

fun Date.formatJapaneseDate(): String {
    val calendar = Calendar.getInstance()
    calendar.time = this
    val year = calendar.get(Calendar.YEAR)
    // Calendar months start at 0.
    val month = calendar.get(Calendar.MONTH) + 1
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    // Checked newest era first from each era's first day, e.g. 2019-05-01 -> 令和1年 and
    // 2019-04-30 -> 平成31年.
    val yearMonthDay = year * 10000 + month * 100 + day
    return when {
        yearMonthDay >= 20190501 -> "令和${year - 2018}年${month}月${day}日"
        yearMonthDay >= 19890108 -> "平成${year - 1988}年${month}月${day}日"
        yearMonthDay >= 19261225 -> "昭和${year - 1925}年${month}月${day}日"
        yearMonthDay >= 19120730 -> "大正${year - 1911}年${month}月${day}日"
        // Every date from 1868-01-01 up to 1912-07-29 is treated as Meiji; earlier years throw.
        year >= 1868 -> "明治${year - 1867}年${month}月${day}日"
        else -> throw IllegalArgumentException("日期早於明治時代，不支援的日期範圍")
    }
}
