/*
 * Wraps a single command byte array, exposed unchanged as command.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

class ApduCommand(val command: ByteArray)
