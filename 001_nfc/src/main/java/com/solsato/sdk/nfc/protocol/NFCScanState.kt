/*
 * Finished maps to the success icon, the five after it to failure.
 */
package com.solsato.sdk.nfc.protocol

enum class NFCScanState {
    Waiting,
    Detecting,
    ReadingInfo,
    ReadingPhoto,
    ReadingAdditional,

    Finished,
    DataNotMatch,
    ReadFailed,
    NotFill,
    PinCodeWrong,
    Blocked
}
