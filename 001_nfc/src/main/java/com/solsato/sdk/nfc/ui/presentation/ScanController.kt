/*
 * Base scan controller that runs the scan action on every click, whatever the enabled flag says.
 * It exposes button enablement as a read-only StateFlow that starts true and is switched by the
 * enable and disable methods.
 */
package com.solsato.sdk.nfc.ui.presentation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class ScanController : ScanControlProtocol {

    private val _isButtonEnabled = MutableStateFlow(true)
    val isButtonEnabled: StateFlow<Boolean> = _isButtonEnabled.asStateFlow()

    override fun onButtonClick(doScan: () -> Unit) {
        doScan.invoke()
    }

    fun enableConfirmButton() {
        _isButtonEnabled.value = true
    }

    fun disableConfirmButton() {
        _isButtonEnabled.value = false
    }
}
