/*
 * Parcelable reading result carrying a Base64 photo string, a field map and a key mapping, each
 * possibly null.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.data

import com.solsato.sdk.nfc.data.NfcDataResult
import kotlinx.parcelize.Parcelize

@Parcelize
class JpDriverLicenseResult(
    override val photoBitmapBase64: String?,
    override val info: Map<String, String>?,
    override val keyMapping: Map<String, Int>?
) : NfcDataResult
