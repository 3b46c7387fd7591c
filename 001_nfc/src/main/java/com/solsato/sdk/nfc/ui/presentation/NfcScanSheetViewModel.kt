package com.solsato.sdk.nfc.ui.presentation

import androidx.lifecycle.ViewModel
import com.solsato.sdk.nfc.data.MapInfo
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.protocol.AuthmeNfcReaderProtocol
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for the NFC reading screen.
 *
 * It holds the [reader] created by the given [FactoryReaderProtocol]
 * (configured with [extra] when one is given), the scan controller to use
 * and the [mapInfo] that is passed to the reader's `setup` when reading.
 * Read results and errors are published through [state].
 */

class NfcScanSheetViewModel(
    factory: FactoryReaderProtocol,
    var mapInfo: MapInfo<String, String>?,
    val extra: String?
) : ViewModel() {

    val defaultScanController = DefaultScanController()

    var reader: AuthmeNfcReaderProtocol
    var scanController: ScanControlProtocol
    /**
     * Starts as null, meaning nothing read yet; NfcReadCoroutine emits here while the UI collects
     * the read-only state.
     */
    val stateFlow: MutableStateFlow<NfcDataResult?> = MutableStateFlow(null)
    val state: StateFlow<NfcDataResult?> = stateFlow.asStateFlow()


    init {
        reader = factory.create().apply { extra?.let { setAny(it) } }
        // A controller from the factory takes precedence; the default is used only when it returns
        // null.
        scanController = factory.getScanButtonController() ?: defaultScanController
    }

}
