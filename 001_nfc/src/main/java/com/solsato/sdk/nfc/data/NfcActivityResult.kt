/*
 * Pairs a result code and an NFC code with optional data of any type T.
 */
package com.solsato.sdk.nfc.data

data class NfcActivityResult<T>(val resultCode: Int, val nfcCode: Int, val data: T?)
