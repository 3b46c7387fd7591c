/*
 * Defines the failure cases of an NFC read as one sealed NfcDataResult type, so results can be
 * matched exhaustively; every case sets photo, info and key mapping to null.
 */
package com.solsato.sdk.nfc.data

import kotlinx.parcelize.Parcelize

@Parcelize
sealed class NfcReaderError(
    override val photoBitmapBase64: String?,
    override val info: Map<String, String>?,
    override val keyMapping: Map<String, Int>?,
) : NfcDataResult {
    @Parcelize
    data object ConnectionError : NfcReaderError(null, null, null)

    @Parcelize
    data object DataNotMatchError : NfcReaderError(null, null, null)

    /**
     * The only failure case that carries a value.
     */
    @Parcelize
    data class PinWrongError(val count: Int) : NfcReaderError(null, null, null)

    @Parcelize
    data object UnExpectedError : NfcReaderError(null, null, null)

    @Parcelize
    data object BlockedError : NfcReaderError(null, null, null)
}
