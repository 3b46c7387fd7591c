/*
 * Exception carrying two status bytes; CommonDataReader.readData turns it into an empty map.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

class CardStatusException(
    val sw1: Byte,
    val sw2: Byte,
    message: String
) : Exception(message)
