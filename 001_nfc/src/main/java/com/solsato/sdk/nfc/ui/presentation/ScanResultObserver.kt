package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.runtime.State
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.protocol.NFCScanState
import com.solsato.sdk.nfc.utils.AuthmeNfcCode

class ScanResultObserver(
    private val scanState: State<NFCScanState>,
    private val resultState: State<NfcDataResult?>,
    private val sheet: AuthmeNFCKitFragment
) {
    /**
     * Checked first: a finished scan with a result reports code 0 and closes the sheet.
     */
    fun observe() {
        if (scanState.value == NFCScanState.Finished && resultState.value != null) {
            sheet.resultCallback?.onReceiveResult(AuthmeNfcCode.SUCCESS, resultState.value!!)
            sheet.dismissAllowingStateLoss()
            return
        }

        // Read failures report code 1, a wrong PIN reports 9 and a blocked card reports 10, and the
        // sheet stays open. Finished with a null result reports nothing.
        when (scanState.value) {
            NFCScanState.ReadFailed,
            NFCScanState.NotFill,
            NFCScanState.DataNotMatch -> {
                sheet.resultCallback?.onReceiveResult(AuthmeNfcCode.FAIL, resultState.value)
            }

            NFCScanState.PinCodeWrong -> {
                sheet.resultCallback?.onReceiveResult(AuthmeNfcCode.PIN_ERROR, resultState.value)
            }

            NFCScanState.Blocked -> {
                sheet.resultCallback?.onReceiveResult(AuthmeNfcCode.NFC_BLOCKED, resultState.value)
            }

            else -> {
                // Other states report nothing.
            }
        }
    }
}
