/*
 * Wraps the result content for a DefaultNfcDataResult in a Material 3 surface that fills the
 * screen and uses the theme's background color; NfcResultActivity sets it as its content.
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.solsato.sdk.nfc.data.DefaultNfcDataResult

@Composable
internal fun NfcResultSurface(result: DefaultNfcDataResult) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        content = NfcResultContent(result) as @Composable () -> Unit
    )
}
