package com.solsato.sdk.nfc.plugin.jp.myna

/**
 * Every field defaults to null, so any of them may be absent.
 */
public data class JpMynaResult(
    val myNumber: String? = null,
    val attributes: JpMynaAttributes? = null,
    val photo: String? = null
)
