package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Re-invokes the guide screen when it is recomposed. */
internal class NfcGuideScreenWrapper(
    private val navController: NavController,
    private val route: ScanButtonController,
) {
    @Composable
    operator fun invoke() {
        // Arguments are fixed at construction, so each recomposition reuses the same controller
        // and route.
        NFCGuideScreen(navController, route)
    }
}
