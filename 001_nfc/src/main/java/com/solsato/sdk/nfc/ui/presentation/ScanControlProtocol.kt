/*
 * Scan button handler contract that receives the scan action and decides when to run it.
 */
package com.solsato.sdk.nfc.ui.presentation

interface ScanControlProtocol {
    fun onButtonClick(doScan: () -> Unit)
}
