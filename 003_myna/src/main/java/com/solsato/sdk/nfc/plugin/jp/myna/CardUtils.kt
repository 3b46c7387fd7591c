/*
 * Small helpers shared by the card readers: date reformatting, hex conversion and a factory for
 * TLV iterators.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import java.text.SimpleDateFormat

/**
 * Turns "20301231" into "2030-12-31"; any parse failure returns null instead of throwing.
 */
internal fun parseDate(date: String) = try {
    val inputFormat = SimpleDateFormat("yyyyMMdd")
    val outputFormat = SimpleDateFormat("yyyy-MM-dd")

    outputFormat.format(inputFormat.parse(date))
} catch (e: Exception) {
    null
}

internal fun hexToBytes(from: String) = from.chunked(2).map {
    it.toInt(16).toByte()
}.toByteArray()

internal fun bytesToHex(from: ByteArray) =
    from.joinToString("") { "%02X".format(it) }

internal fun parseTlv(data: ByteArray) = TlvIterator(data)
