/*
 * Supplies an optional custom NFC UI style; requestScan defaults to no-op.
 */
package com.solsato.sdk.nfc.protocol

import com.solsato.sdk.nfc.ui.custom.NfcUiStyle

interface CustomUIProvider {
    fun getCustomUi(requestScan: () -> Unit = {}): NfcUiStyle?
}
