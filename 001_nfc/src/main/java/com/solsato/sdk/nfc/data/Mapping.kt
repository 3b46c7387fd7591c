/*
 * Pairs a codepoint string with a unicode string so kotlinx.serialization can encode and decode
 * it.
 */
package com.solsato.sdk.nfc.data

import kotlinx.serialization.Serializable

@Serializable
data class Mapping(val codepoint: String, val unicode: String)
