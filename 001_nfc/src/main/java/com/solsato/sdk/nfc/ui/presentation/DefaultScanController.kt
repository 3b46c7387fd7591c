/*
 * Concrete scan controller that runs the scan action as soon as the button is clicked.
 */
package com.solsato.sdk.nfc.ui.presentation

class DefaultScanController: ScanController() {
    override fun onButtonClick(doScan: () -> Unit) {
        doScan.invoke()
    }
}
