/*
 * Carries the individual number that ReadPhotoAndExpiry sends to the card in place of a PIN.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

internal class IndividualNumberCommand(val individualNumber: String) : ReadCommand() {
}
