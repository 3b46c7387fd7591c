/*
 * Performs one read of a scanned tag through the view model's reader. It calls create, setup,
 * startReading, readData, getResult, stopReading and finished in that order, then emits the result
 * on the view model's stateFlow. Any throwable from those steps is logged and mapped to a reader
 * NFCScanState through refreshState. It is also mapped to an NfcReaderError that is emitted on the
 * same flow, so collectors of state receive either a result or an error.
 */
package com.solsato.sdk.nfc.ui.presentation

import android.nfc.Tag
import com.solsato.sdk.nfc.data.ConnectionException
import com.solsato.sdk.nfc.data.NfcReaderError
import com.solsato.sdk.nfc.data.PinCodeException
import com.solsato.sdk.nfc.protocol.AuthmeNfcReader
import com.solsato.sdk.nfc.protocol.DataNotMatchException
import com.solsato.sdk.nfc.protocol.NFCScanState
import timber.log.Timber

class NfcReadCoroutine(private val viewModel: NfcScanSheetViewModel, private val tag: Tag) {
    /**
     * Reads data from a tag.
     *
     * This function handles the initial connection to a tag and reads its data.
     * In case of an error, it emits an appropriate [NfcReaderError] state.
     */

    suspend fun read() {
        try {
            // A new read drops the last one's result, so Finished is never reported with a stale one.
            viewModel.stateFlow.value = null
            (viewModel.reader as AuthmeNfcReader).create(tag)
            // A null mapInfo is passed on as an empty map.
            viewModel.reader.setup(viewModel.mapInfo?.map ?: mapOf())
            viewModel.reader.startReading()
            viewModel.reader.readData()
            val readResult = viewModel.reader.getResult()
            viewModel.reader.stopReading()
            viewModel.reader.finished()
            // StateFlow skips a value equal to its current one, but the value was reset to null
            // first, so a result equal to the previous read still reaches collectors.
            viewModel.stateFlow.emit(readResult)
        } catch (e: Throwable) {
            Timber.e(e)
            val nfcReader = viewModel.reader as AuthmeNfcReader
            when (e) {
                is ConnectionException -> {
                    nfcReader.refreshState(NFCScanState.ReadFailed)
                    viewModel.stateFlow.emit(NfcReaderError.ConnectionError)
                }

                is DataNotMatchException -> {
                    nfcReader.refreshState(NFCScanState.DataNotMatch)
                    viewModel.stateFlow.emit(NfcReaderError.DataNotMatchError)
                }

                is PinCodeException -> {
                    val sw1 = e.sw1
                    val sw2 = e.sw2
                    // The remaining tries are the low four bits of sw2, and the mask also drops
                    // the sign extension from toInt(), so sw2 = 0xC2 gives 2.
                    val remainingTries = sw2.toInt() and 0xF
                    // This check must come before the next branch, which matches any 0x63. For
                    // example, sw2 = 0xC0 gives 0 tries and reports Blocked instead of
                    // PinWrongError(0).
                    if ((sw1 == 0x63.toByte()) and (remainingTries == 0)) {
                        nfcReader.refreshState(NFCScanState.Blocked)
                        viewModel.stateFlow.emit(NfcReaderError.BlockedError)
                    } else if (sw1 == 0x63.toByte()) {
                        nfcReader.refreshState(NFCScanState.PinCodeWrong)
                        viewModel.stateFlow.emit(NfcReaderError.PinWrongError(remainingTries))
                    } else if ((sw1 == 0x69.toByte()) and (sw2 == 0x84.toByte())) {
                        nfcReader.refreshState(NFCScanState.Blocked)
                        viewModel.stateFlow.emit(NfcReaderError.BlockedError)
                    } else {
                        nfcReader.refreshState(NFCScanState.ReadFailed)
                        viewModel.stateFlow.emit(NfcReaderError.UnExpectedError)
                    }
                }

                else -> {
                    nfcReader.refreshState(NFCScanState.ReadFailed)
                    viewModel.stateFlow.emit(NfcReaderError.UnExpectedError)
                }
            }
        }
    }
}
