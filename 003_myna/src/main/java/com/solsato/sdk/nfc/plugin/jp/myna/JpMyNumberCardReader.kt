/*
 * Reads a My Number card over IsoDep in two stages: basic fields unlocked by the PIN, then the
 * photo and remaining fields, using the ID number from the first stage. Both stages share one
 * IsoDepSession and run on the IO dispatcher. setup must run before readData, which fills
 * cardResult for getResult. Each stage change goes through refreshState, which emits a message and
 * a cancel-button text resource for the UI.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.data.PinCodeException
import com.solsato.sdk.nfc.plugin.jp.myna.data.JpMyNumberCardResult
import com.solsato.sdk.nfc.protocol.AuthmeNfcReader
import com.solsato.sdk.nfc.protocol.NFCScanState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class JpMyNumberCardReader : AuthmeNfcReader() {
    /**
     * lateinit and set only by setup; readData throws UninitializedPropertyAccessException if
     * setup has not run.
     */
    private lateinit var pin: String
    /**
     * Stays null until both read stages succeed, so getResult returns null after a failed or
     * unfinished read.
     */
    private var cardResult: JpMyNumberCardResult? = null
    override fun getResult(): NfcDataResult? = cardResult

    override fun setup(map: Map<String, String>) {
        pin = InputInfo.fromMap(map).pinCode
    }

    override suspend fun readData() {
        refreshState(NFCScanState.Detecting)
        try {
            val session = IsoDepSession(isoDep)
            val basicInfoReader = BasicInfoReader(pin)
            refreshState(NFCScanState.ReadingInfo)
            // Returns a map keyed by the template's data-type keys; the PIN-based reader decides
            // what this stage can read.
            val basicInfo = withContext(Dispatchers.IO) { ReadBasicInfo(session, basicInfoReader)() }
            val idNumber = basicInfo[JpMyNumberCardTemplate.DataType.IdNumber.key]
            // A missing or empty ID number stops the read here, because the photo stage builds its
            // command from that number.
            if (idNumber.isNullOrEmpty()) throw PinCodeException(
                "My number is wrong",
                99,
                0
            )
            refreshState(NFCScanState.ReadingPhoto)
            val individualNumberCommand = IndividualNumberCommand(idNumber)
            val photoInfo =
                withContext(Dispatchers.IO) { ReadPhotoAndExpiry(session, individualNumberCommand)() }
            val photo = photoInfo["photo"]
            refreshState(NFCScanState.Finished)
            // The photo is stored separately from the other card fields
            val leftInfo = photoInfo.filterKeys { it != "photo" }
            // With Kotlin map plus, keys present in both maps take the photo-stage value.
            cardResult = JpMyNumberCardResult(photo, basicInfo + leftInfo, null)
        } catch (e: Exception) {
            Timber.e(e)
            // Calls the base refreshScanState directly, which skips this class's message and
            // button-text emission, then rethrows so the caller still sees the error.
            refreshScanState(NFCScanState.ReadFailed)
            throw e
        }
    }

    override suspend fun refreshState(state: NFCScanState) {
        refreshScanState(state)
        // An exhaustive when with no else branch, so a new NFCScanState entry will not compile
        // until it gets a message here.
        val msgId = when (state) {
            NFCScanState.Waiting,
            NFCScanState.Detecting,
            NFCScanState.ReadingInfo -> R.string.sdk_ocr_nfcMyNumberCard_scan_searchChip_iphone

            NFCScanState.ReadingPhoto -> R.string.sdk_ocr_nfcMyNumberCard_scan_scanSuccess_step1

            NFCScanState.ReadingAdditional -> R.string.sdk_ocr_nfcMyNumberCard_scan_scanSuccess_step2

            NFCScanState.Finished -> R.string.sdk_ocr_nfcMyNumberCard_scan_scanSuccess_check

            NFCScanState.ReadFailed,
            NFCScanState.DataNotMatch,
            NFCScanState.NotFill -> R.string.sdk_ocr_nfcMyNumberCard_scan_error_wrong

            NFCScanState.PinCodeWrong -> R.string.sdk_ocr_nfcMyNumberCard_scan_error_passwordWrong

            NFCScanState.Blocked -> R.string.sdk_ocr_nfcMyNumberCard_scan_error_passwordLock
        }
        _msgResId.emit(msgId)
        // Error states swap the button to confirm text; every other state keeps cancel.
        val cancelTxtId = when (state) {
            NFCScanState.ReadFailed,
            NFCScanState.DataNotMatch,
            NFCScanState.NotFill -> com.solsato.sdk.nfc.R.string.sdk_ocr_nfcPass_scan_confirm
            else -> com.solsato.sdk.nfc.R.string.sdk_ocr_nfcPass_scan_cancel
        }
        _cancelBtnTxtResId.emit(cancelTxtId)
    }
}
