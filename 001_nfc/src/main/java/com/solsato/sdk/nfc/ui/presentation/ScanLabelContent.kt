/*
 * White 16sp label text resolved from a string resource id held in Compose State, so a new id
 * recomposes it. The RowScope receiver lets it sit directly in a Button's content.
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ScanLabelContent(labelResId: State<Int>) {
    Text(
        text = stringResource(labelResId.value),
        color = Color.White,
        fontSize = 16.sp
    )
}
