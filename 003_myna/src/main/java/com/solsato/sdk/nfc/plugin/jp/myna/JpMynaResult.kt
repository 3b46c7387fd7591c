/*
 * Bundles three optional values into one data class: a number string, attributes and a photo
 * string.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.solsato.sdk.nfc.plugin.jp.myna.data.JpMyNumberAttributes

/**
 * Each field defaults to null, so callers may supply any subset of them.
 */
public data class JpMynaResult(
    val myNumber: String? = null,
    val attributes: JpMyNumberAttributes? = null,
    val photo: String? = null
)
