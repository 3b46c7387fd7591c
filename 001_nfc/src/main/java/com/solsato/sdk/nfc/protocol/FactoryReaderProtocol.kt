package com.solsato.sdk.nfc.protocol

import android.os.Parcelable
import com.solsato.sdk.nfc.ui.presentation.ScanControlProtocol

/**
 * A factory designed to create a [AuthmeNfcReaderProtocol] object.
 */
interface FactoryReaderProtocol : Parcelable {
    /**
     * Parcelable lets the factory travel in an Intent or Bundle. getScanButtonController may
     * return null.
     */
    val scanTitleResId: Int
    fun create(): AuthmeNfcReaderProtocol
    fun getScanButtonController(): ScanControlProtocol?
    val inputInfo: Map<String, String>
}
