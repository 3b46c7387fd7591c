/*
 * Base for an NFC chip reader: it holds the IsoDep link and exposes the scan state, message, icon,
 * progress flag and cancel label as StateFlows for a UI. create must run before startReading or
 * stopReading, since it sets the lateinit tag and isoDep. refreshScanState changes the state and
 * its icon together. finished runs a timed progress-then-success sequence. resetState puts every
 * flow back to its initial value. setAny loads a JSON mapping table that convertJis0208 needs to
 * turn chip bytes into text.
 */
package com.solsato.sdk.nfc.protocol

import android.nfc.Tag
import android.nfc.tech.IsoDep
import com.solsato.sdk.nfc.R
import com.solsato.sdk.nfc.data.Mapping
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

abstract class AuthmeNfcReader : AuthmeNfcReaderProtocol {
    lateinit var isoDep: IsoDep
    private val _nfcScanState = MutableStateFlow(NFCScanState.Waiting)
    val nfcScanState: StateFlow<NFCScanState> = _nfcScanState.asStateFlow()

    val _msgResId = MutableStateFlow(R.string.sdk_ocr_nfcPass_scan_searchChip_iphone)
    val msgResId: StateFlow<Int> = _msgResId.asStateFlow()

    private val _imgResId = MutableStateFlow(R.drawable.ic_nfc_scan)
    val imgResId: StateFlow<Int> = _imgResId.asStateFlow()

    private val _showProgress = MutableStateFlow(false)
    val showProgress: StateFlow<Boolean> = _showProgress.asStateFlow()

    val _cancelBtnTxtResId = MutableStateFlow(R.string.sdk_ocr_nfcPass_scan_cancel)
    val cancelBtnTxtResId: StateFlow<Int> = _cancelBtnTxtResId.asStateFlow()

    lateinit var tag: Tag

    private var jis0208MappingList: Array<Mapping> = arrayOf()

    open fun create(tag: Tag) {
        this.tag = tag
        this.isoDep = IsoDep.get(tag)
    }

    /**
     * Thao tác kết nối đến IsoDep
     */
    override fun startReading() {
        // A failed connect does not throw; only the state becomes ReadFailed, and the icon stays
        // unchanged because refreshScanState is bypassed.
        try {
            isoDep.connect()
        } catch (e: Exception) {
            _nfcScanState.value = NFCScanState.ReadFailed
        }
    }

    override fun stopReading() {
        isoDep.close()
    }

    /**
     * Suspends about 2.1 s in total: progress shows for 600 ms, then Finished with the success
     * icon stays for 1500 ms before the caller resumes.
     */
    override suspend fun finished() {
        _showProgress.emit(true)
        delay(PROGRESS_SHOWN_MILLIS)
        _showProgress.emit(false)
        refreshScanState(NFCScanState.Finished)
        delay(FINISHED_SHOWN_MILLIS)
    }

    abstract suspend fun refreshState(state: NFCScanState)

    fun getImageResIdByScanState(state: NFCScanState): Int {
        return when (state) {
            NFCScanState.Finished -> R.drawable.ic_nfc_scan_success
            // Example: PinCodeWrong gives the fail icon, while Detecting falls to the default scan
            // icon.
            NFCScanState.NotFill,
            NFCScanState.DataNotMatch,
            NFCScanState.ReadFailed,
            NFCScanState.Blocked,
            NFCScanState.PinCodeWrong -> R.drawable.ic_nfc_scan_fail
            else -> R.drawable.ic_nfc_scan
        }
    }

    suspend fun refreshScanState(state: NFCScanState) {
        _nfcScanState.emit(state)
        _imgResId.emit(getImageResIdByScanState(state))
    }

    fun resetState(){
        _nfcScanState.value = NFCScanState.Waiting
        _msgResId.value = R.string.sdk_ocr_nfcPass_scan_searchChip_iphone
        _imgResId.value = R.drawable.ic_nfc_scan
        _showProgress.value = false
        _cancelBtnTxtResId.value = R.string.sdk_ocr_nfcPass_scan_cancel
    }

    override fun setAny(data: Any) {
        // data must be a JSON array string, or the cast or decoding throws; an empty table makes
        // every character '?'.
        jis0208MappingList = Json.decodeFromString<Array<Mapping>>(data as String)
    }

    /**
     * The lookup map is rebuilt on each call from the hex strings in the table; the bytes are read
     * two at a time as one code, so bytes 0x12 0x34 become hex "1234", are looked up as 0x1234,
     * and give '?' when absent.
     */
    fun ByteArray.convertJis0208(): String {
        val map = jis0208MappingList.associate {
            var codepoint = Integer.parseInt(it.codepoint.removePrefix("0x"), 16)
            var unicodeChar = Integer.parseInt(it.unicode.removePrefix("0x"), 16).toChar()
            codepoint to unicodeChar
        }
        val str = this.joinToString("") { "%02x".format(it) }
        return str.indices.step(4)
            .map { offset -> map[str.substring(offset, offset + 4).toInt(16)] ?: '?' }
            .joinToString("")
    }
}

private const val PROGRESS_SHOWN_MILLIS = 600L
private const val FINISHED_SHOWN_MILLIS = 1500L
