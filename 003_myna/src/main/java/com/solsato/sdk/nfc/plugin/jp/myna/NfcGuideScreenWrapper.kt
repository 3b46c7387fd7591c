package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Re-invokes the guide screen when it is recomposed. */
internal class NfcGuideScreenWrapper(
    private val navController: NavController,
    private val scanButtonController: ScanButtonController,
) {
    @Composable
    operator fun invoke() {
        // Arguments are fixed at construction, so each recomposition reuses the same nav controller
        // and scan button controller.
        NFCGuideScreen(navController, scanButtonController)
    }
}
