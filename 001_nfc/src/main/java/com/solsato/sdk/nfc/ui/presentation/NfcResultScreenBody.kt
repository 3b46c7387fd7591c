/*
 * Places the NFC result list in a Box that fills the available space, inset by the padding the
 * caller passes to invoke.
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.solsato.sdk.nfc.data.DefaultNfcDataResult

internal class NfcResultScreenBody(
    private val dataResult: DefaultNfcDataResult
) {

    @Composable
    operator fun invoke(
        innerPadding: PaddingValues
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            NfcResultListContent(dataResult)
        }
    }
}
