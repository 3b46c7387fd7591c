/*
 * Wraps a nullable Base64 photo string and two nullable maps as an NfcDataResult, which @Parcelize
 * makes Parcelable.
 */
package com.solsato.sdk.nfc.plugin.jp.myna.data

import com.solsato.sdk.nfc.data.NfcDataResult
import kotlinx.parcelize.Parcelize

@Parcelize
class JpMyNumberCardResult internal constructor(
    override val photoBitmapBase64: String?,
    override val info: Map<String, String>?,
    override val keyMapping: Map<String, Int>?,
): NfcDataResult
