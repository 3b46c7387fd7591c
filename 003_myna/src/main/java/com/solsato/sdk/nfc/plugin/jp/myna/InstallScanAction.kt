/*
 * Makes the scan button open the PIN input route instead of scanning; a null controller is left
 * untouched.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.navigation.NavController

/**
 * 把 `{ navController.navigate("input") }` 設為 [scanButtonController] 的按鈕 action。
 */
internal suspend fun installScanAction(
    scanButtonController: ScanButtonController?,
    navController: NavController,
) {
    scanButtonController?.scanAction = {
        navController.navigate("input")
    }
}
