/*
 * Compose layout for the NFC scan sheet: a full-width button in the primary color, labelled from a
 * string-resource state, then a spacer. Clicking the button calls onDismissClick, which sends a
 * cancel code for the sheet and then dismisses it, whatever scan state the reader is in.
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solsato.sdk.nfc.protocol.AuthmeNfcReader
import com.solsato.sdk.nfc.protocol.NFCScanState
import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary
import com.solsato.sdk.nfc.utils.AuthmeNfcCode

/**
 * Because the label id is a Compose State, changing its value recomposes the button with the new
 * string.
 */
class NfcScanLayout(
    private val sheet: AuthmeNFCKitFragment,
    private val cancelBtnTxtResId: State<Int>
) {

    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called inside an
     * AnimatedVisibility content block.
     */
    @Composable
    fun AnimatedVisibilityScope.renderScanLayout() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {

            // The only button dismisses the sheet, and its label follows cancelBtnTxtResId.
            Button(
                onClick = { onDismissClick(sheet) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = authmeColorPrimary,
                    contentColor = Color.White,
                )
            ) {
                ScanLabelContent(cancelBtnTxtResId)
            }
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    companion object {
        /**
         * Lives in the companion, so it can be called without an NfcScanLayout instance.
         */
        fun onDismissClick(sheet: AuthmeNFCKitFragment) {
            // The CANCEL code goes out before the cast and the dismissal below, so it is sent even
            // if the cast throws.
            AuthmeNFCKitFragment.sendResult(sheet, AuthmeNfcCode.CANCEL)

            // This cast throws if the reader is of another type.
            val nfcReader = sheet.viewModel.reader as AuthmeNfcReader

            when (nfcReader.nfcScanState.value) {
                NFCScanState.ReadFailed,
                NFCScanState.NotFill,
                NFCScanState.Finished,
                NFCScanState.DataNotMatch,
                NFCScanState.Blocked,
                NFCScanState.PinCodeWrong -> {
                    // dismissAllowingStateLoss still dismisses after the host has saved its state,
                    // where plain dismiss would throw.
                    sheet.dismissAllowingStateLoss()
                }

                else -> {
                    sheet.dismissAllowingStateLoss()
                }
            }
        }
    }
}
