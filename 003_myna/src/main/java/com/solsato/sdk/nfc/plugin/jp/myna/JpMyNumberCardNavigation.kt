package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun JpMyNumberCardNavigation(
    scanButtonController: ScanButtonController,
    onPinCodeChanged: (String) -> Unit,
) {
    val navController = rememberNavController()
    // Route strings must match those passed to navigate(), such as "input" in
    // installScanAction; the guide is the start screen.
    NavHost(navController = navController, startDestination = "guide") {
        composable("guide") {
            NFCGuideScreen(navController, scanButtonController)
        }
        composable("input") {
            PinCodeScreen(scanButtonController, onPinCodeChanged)
        }
    }
}
