/*
 * Module-internal NfcDataResult whose Parcelable code Parcelize generates; every field defaults to
 * null, so an empty result needs no arguments.
 */
package com.solsato.sdk.nfc.data

import kotlinx.parcelize.Parcelize

@Parcelize
internal class DefaultNfcDataResult(
    override val photoBitmapBase64: String? = null,
    override val info: Map<String, String>? = null,
    override val keyMapping: Map<String, Int>? = null,
) : NfcDataResult
