/*
 * Lets a caller replace the scan button's click behaviour with its own action, falling back to the
 * ScanController default when none is set.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

import android.os.Parcelable
import com.solsato.sdk.nfc.ui.presentation.ScanController
import kotlinx.parcelize.Parcelize

@Parcelize
class JpDriverLicenseScanButtonController : ScanController(), Parcelable {

    private var alternativeAction: (() -> Unit)? = null

    fun onAlternativeAction(action: (() -> Unit)?) {
        alternativeAction = action
    }

    override fun onButtonClick(doScan: () -> Unit) {
        // invoke() returns Unit, never null, so super runs only when no action is set, and setting
        // null restores it. The action is not a constructor property, so Parcelize does not write
        // it to the parcel.
        alternativeAction?.invoke() ?: super.onButtonClick(doScan)
    }
}
