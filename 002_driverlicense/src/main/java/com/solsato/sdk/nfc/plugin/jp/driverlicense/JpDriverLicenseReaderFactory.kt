/*
 * Supplies the driver-license reader together with its guide UI and the PINs collected there.
 * create builds a new JpDriverLicenseReader on each call. GuideUI shows JpDriverLicenseNavigation
 * bound to the same scan button controller that getScanButtonController returns, and saves the two
 * PINs its callback reports, which inputInfo later exposes.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import androidx.compose.runtime.Composable
import com.solsato.sdk.nfc.plugin.jp.driverlicense.ui.InputInfo
import com.solsato.sdk.nfc.plugin.jp.driverlicense.ui.JpDriverLicenseNavigation
import com.solsato.sdk.nfc.plugin.jp.driverlicense.ui.JpDriverLicenseScanButtonController
import com.solsato.sdk.nfc.protocol.AuthmeNfcReaderProtocol
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.protocol.GuideUIProvider
import com.solsato.sdk.nfc.ui.presentation.ScanControlProtocol
import kotlinx.parcelize.Parcelize

@Parcelize
class JpDriverLicenseReaderFactory: FactoryReaderProtocol, GuideUIProvider {
    override fun create(): AuthmeNfcReaderProtocol {
        return JpDriverLicenseReader()
    }

    private val scanButtonController = JpDriverLicenseScanButtonController()
    /**
     * Parcelize writes only primary-constructor properties, so these PINs are not carried across
     * parceling, and a restored factory starts with none.
     */
    private var savedPinCode1: String? = null
    private var savedPinCode2: String? = null

    override val scanTitleResId: Int
        get() = 0

    override fun getScanButtonController(): ScanControlProtocol? {
        return scanButtonController
    }

    @Composable
    override fun GuideUI() {
        JpDriverLicenseNavigation(scanButtonController) { pinCode1, pinCode2 ->
            savedPinCode1 = pinCode1
            savedPinCode2 = pinCode2

        }
    }

    /**
     * A PIN that GuideUI has not yet reported appears as an empty string.
     */
    override val inputInfo: Map<String, String>
        get() = mapOf(
            InputInfo.KEY_PIN_CODE1 to (savedPinCode1 ?: ""),
            InputInfo.KEY_PIN_CODE2 to (savedPinCode2 ?: "")
        )
}
