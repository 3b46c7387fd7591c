package com.solsato.sdk.nfc.protocol

import androidx.compose.runtime.Composable

/**
 * Cung cấp UI hướng dẫn
 */
interface GuideUIProvider{
    /**
     * UI hướng dẫn
     */
    @Composable
    fun GuideUI()
}
