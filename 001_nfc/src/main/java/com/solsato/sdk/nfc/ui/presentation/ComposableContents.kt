package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.solsato.sdk.nfc.R

/** The scan screen's top bar title (NfcComposableLambdas.scanTitleLambda). */
object ScanTitleContent {
    @JvmField
    val instance: @Composable () -> Unit = { Text(stringResource(R.string.sdk_general_nfc_scan_title)) }
}

/** The scan screen's close icon (NfcComposableLambdas.closeIconLambda). */
object CloseIconContent {
    @JvmField
    val instance: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.sdk_ocr_nfcPass_scan_cancel))
    }
}

/** The scan button's label, drawn through ScanButtonLabelContent (NfcComposableLambdas.scanButtonLabelLambda). */
@Composable
fun RowScope.ScanButtonLabel() = Text(stringResource(R.string.sdk_ocr_nfcPass_scan_confirm))

/** The result screen's top bar title (NfcResultComposables.topBarTitleLambda). */
object TopBarTitleContent {
    @JvmField
    val instance: @Composable () -> Unit = { Text("NFC Result") }
}
