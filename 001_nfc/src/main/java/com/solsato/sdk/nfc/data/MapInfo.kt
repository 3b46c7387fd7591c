/*
 * Wraps an optional map, null by default, in a java.io.Serializable data class.
 */
package com.solsato.sdk.nfc.data

import java.io.Serializable

data class MapInfo<K, V>(
    val map: Map<K, V>? = null
) : Serializable
