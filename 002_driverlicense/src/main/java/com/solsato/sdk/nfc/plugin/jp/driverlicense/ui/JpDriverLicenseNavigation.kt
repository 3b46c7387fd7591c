/*
 * Builds a two-route Compose navigation graph that opens on the tutorial guide and also holds PIN
 * entry. Both routes share one scan button controller.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun JpDriverLicenseNavigation(
    scanButtonController: JpDriverLicenseScanButtonController,
    onPinCodeChanged: (String, String) -> Unit
) {
    // Remembered across recompositions, so the back stack survives them. Only the guide screen is
    // given it, so within this graph only that screen can navigate.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = "guide"
    ) {
        composable("guide") {
            NFCGuideScreen(
                navController = navController,
                controller = scanButtonController
            )
        }
        composable("input") {
            // PIN edits are passed straight to the caller's callback as two strings.
            PinCodeScreen(
                controller = scanButtonController,
                onPinCodeChanged = onPinCodeChanged

            )
        }
    }
}
