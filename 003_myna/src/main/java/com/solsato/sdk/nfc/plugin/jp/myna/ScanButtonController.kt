/*
 * Swaps the default scan on button press for a caller-set action when one exists.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import android.os.Parcelable
import com.solsato.sdk.nfc.ui.presentation.ScanController
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * 掃描按鈕控制器。
 * 設定 [scanAction] 後，點擊按鈕改為執行該 action，否則沿用預設的掃描行為。
 */
@Parcelize
class ScanButtonController: ScanController(), Parcelable {
    @IgnoredOnParcel
    var scanAction: (() -> Unit)? = null

    override fun onButtonClick(doScan: () -> Unit) {
        // invoke returns Unit, never null, so super runs only when scanAction is null.
        scanAction?.invoke() ?: super.onButtonClick(doScan)
    }
}
