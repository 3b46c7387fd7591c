/*
 * Fixed ARGB colour values, each fully opaque, for the NFC UI's theme.
 */
package com.solsato.sdk.nfc.ui.theme

import androidx.compose.ui.graphics.Color

val authmeColorPrimary = Color(0xFF1E63D6)
val ColorErrorRed = Color(0xFFD32F2F)
val colorGrayScale100 = Color(0xFFF2F2F4)
val unDefineWhite = Color(0xFFDADCE0)
