package com.solsato.sdk.nfc.plugin.jp.driverlicense

import java.util.Date

/**
 * One read step on the card; putValue fills the result map that readData returns.
 */
abstract class ReadStrategy {
    protected val result = mutableMapOf<String, String>()

    abstract suspend fun readData(channel: CardApduChannel): Map<String, String>

    protected fun putValue(key: String, value: String) {
        result[key] = value
    }

    // Plain-call forms of the Extensions.kt helpers.
    protected fun asn1FrameIterator(bytes: ByteArray) = bytes.asn1FrameIterator()
    protected fun parseYearCode(bytes: ByteArray?) = bytes.parseYearCode()
    protected fun parseDate(bytes: ByteArray?) = bytes.parseDate()
    protected fun decodeHexString(bytes: ByteArray?) = bytes.decodeHexString()
    protected fun convertJapaneseDate(date: String) = date.convertJapaneseDate()
    protected fun formatISO8601Date(date: Date) = date.formatISO8601Date()
}
