/*
 * Creates My Number card readers and provides the guide UI, sharing one ScanButtonController
 * between the guide screens and the scan button; the PIN typed on the input screen lands in
 * pinCode through the navigation callback.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.Composable
import com.solsato.sdk.nfc.protocol.AuthmeNfcReaderProtocol
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.protocol.GuideUIProvider
import com.solsato.sdk.nfc.ui.presentation.ScanControlProtocol
import kotlinx.parcelize.Parcelize

@Parcelize
class JpMyNumberCardReaderFactory: FactoryReaderProtocol, GuideUIProvider {
    var pinCode: String? = null
    private val scanButtonController = ScanButtonController()
    override val scanTitleResId: Int get() = R.string.sdk_ocr_nfcMyNumberCard_scan_title
    override fun getScanButtonController(): ScanControlProtocol? = scanButtonController

    override fun create(): AuthmeNfcReaderProtocol = JpMyNumberCardReader()

    @Composable
    override fun GuideUI() = JpMyNumberCardNavigation(scanButtonController, { pinCode = it })

    /**
     * Reports an empty PIN when none has been entered yet.
     */
    override val inputInfo: Map<String, String> get() = mapOf(InputInfo.KEY_PIN_CODE to (this.pinCode ?: ""))
}
