package com.solsato.sdk.nfc.data

/**
 * Keeps both status word bytes alongside the message for callers.
 */
class PinCodeException(
    message: String,
    val sw1: Byte,    // La primera parte del SW
    val sw2: Byte    // La segunda parte del SW
) : Exception(message)
