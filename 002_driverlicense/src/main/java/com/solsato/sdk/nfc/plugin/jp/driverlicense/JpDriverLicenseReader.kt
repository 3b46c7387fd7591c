/*
 * Reads a license chip as an ordered chain of strategies that share one APDU channel built from
 * isoDep. setup chooses the strategies from the supplied map: common data always, personal data
 * when the first PIN is given, and domicile and photo when both PINs are given. readData runs the
 * strategies in order, reports a scan state before each, and merges their key-value maps. It
 * stores the photo apart from the other fields as the result.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import android.nfc.Tag
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.plugin.jp.driverlicense.data.JpDriverLicenseResult
import com.solsato.sdk.nfc.plugin.jp.driverlicense.data.JpDriverLicenseTemplate
import com.solsato.sdk.nfc.plugin.jp.driverlicense.ui.InputInfo
import com.solsato.sdk.nfc.protocol.AuthmeNfcReader
import com.solsato.sdk.nfc.protocol.NFCScanState
import java.io.UnsupportedEncodingException
import timber.log.Timber

class JpDriverLicenseReader : AuthmeNfcReader() {

   private lateinit var readStrategies: List<ReadStrategy>
   private var result: JpDriverLicenseResult? = null

   /**
    * Passed to the readers as a function reference. It returns null when the JIS conversion throws
    * UnsupportedEncodingException, and a null input throws from the non-null assertion.
    */
   private fun decodeJisText(bytes: ByteArray?): String? {
      return try {
         bytes!!.convertJis0208()
      } catch (e: UnsupportedEncodingException) {
         Timber.e(e)
         null
      }
   }

   override fun create(tag: Tag) {
      super.create(tag)
   }

   /**
    * This must run before readData, which fails on the uninitialized lateinit readStrategies. The
    * list order is the read order.
    */
   override fun setup(map: Map<String, String>) {
      val jisDecoder = ::decodeJisText
      val cardInputInfo = InputInfo.fromMap(map)
      val commonDataReader = CommonDataReader()
      val personalDataReader = if (cardInputInfo.pinCode1.isNotEmpty()) PersonalDataReader(cardInputInfo.pinCode1, jisDecoder) else null
      val domicileAndPhotoReader = if (cardInputInfo.pinCode1.isNotEmpty() && cardInputInfo.pinCode2.isNotEmpty()) {
         DomicileAndPhotoReader(cardInputInfo.pinCode1, cardInputInfo.pinCode2, jisDecoder)
      } else {
         null
      }
      // listOfNotNull drops the readers that were not built, so with only the first PIN the order
      // is common data, then personal data.
      readStrategies = listOfNotNull(commonDataReader, personalDataReader, domicileAndPhotoReader)
   }

   override suspend fun readData() {
      try {
         refreshState(NFCScanState.Detecting)

         val apduChannel = CardApduChannel(isoDep)
         var accumulated = emptyMap<String, String>()

         for (strategy in readStrategies) {
            // CommonDataReader matches neither type, so it reports ReadingAdditional.
            when (strategy) {
               is DomicileAndPhotoReader -> refreshState(NFCScanState.ReadingPhoto)
               is PersonalDataReader -> refreshState(NFCScanState.ReadingInfo)
               else -> refreshState(NFCScanState.ReadingAdditional)
            }
            // Map plus: a key returned by a later strategy replaces the earlier value.
            accumulated += strategy.readData(apduChannel)
         }

         refreshState(NFCScanState.Finished)
         // The photo entry is split out and is null if missing. All other keys form the data map.
         result = JpDriverLicenseResult(
            accumulated[JpDriverLicenseTemplate.DataType.Photo.key],
            accumulated.filterKeys { it != JpDriverLicenseTemplate.DataType.Photo.key },
            null,
         )
      } catch (e: Exception) {
         Timber.e(e)
         // Reports ReadFailed through refreshScanState alone, so no message or button resource is
         // emitted here. It then rethrows to the caller.
         refreshScanState(NFCScanState.ReadFailed)
         throw e
      }
   }

   override suspend fun refreshState(state: NFCScanState) {
      refreshScanState(state)
      val message = when (state) {
         NFCScanState.Detecting -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_searchChip_iphone
         NFCScanState.ReadingPhoto -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_scanning_iphone
         NFCScanState.ReadingInfo -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_scanSuccess_step2
         NFCScanState.ReadingAdditional -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_scanSuccess_step3
         NFCScanState.Finished -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_scanSuccess_check
         NFCScanState.ReadFailed -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_scanFail_error
         else -> R.string.sdk_ocr_jpn_nfcDrvingLicense_scan_scanFail_error
      }
      _msgResId.emit(message)
      val buttonText = when (state) {
         // Only a failed read turns the button into a confirm label.
         NFCScanState.ReadFailed -> com.solsato.sdk.nfc.R.string.sdk_ocr_nfcPass_scan_confirm
         else -> com.solsato.sdk.nfc.R.string.sdk_ocr_nfcPass_scan_cancel
      }
      _cancelBtnTxtResId.emit(buttonText)
   }

   override fun getResult(): NfcDataResult? = this.result
}
