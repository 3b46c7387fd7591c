package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.solsato.sdk.nfc.R

/**
 * Error dialog of the scan sheet and the scan screen; confirming or dismissing it calls onDismiss.
 */
@Composable
fun NfcErrorDialog(title: String, message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.sdk_ocr_nfcPass_scan_confirm)) }
        },
        title = { Text(title) },
        text = { Text(message) }
    )
}
