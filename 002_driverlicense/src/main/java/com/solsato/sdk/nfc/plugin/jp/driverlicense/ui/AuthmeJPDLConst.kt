/*
 * Holds the fixed content of the NFC tutorial as resource ids, which are resolved to images and
 * text only when shown.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

import com.solsato.sdk.nfc.plugin.jp.driverlicense.R

object AuthmeJPDLConst {
    /**
     * Instruction steps displayed in the NFC tutorial.
     */
    val guideInfoList = listOf(
        GuideInfo(
            imgResId = R.drawable.ic_nfc_my_number_card_step1,
            titleResId = R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_step1_title,
            descResId = R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_step1_subtitle
        ),
        GuideInfo(
            imgResId = R.drawable.ic_nfc_my_number_card_step2,
            titleResId = R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_step2_title,
            descResId = R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_step2_subtitle
        ),
        GuideInfo(
            imgResId = R.drawable.ic_nfc_my_number_card_step3,
            titleResId = R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_step3_title,
            descResId = R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_step3_subtitle
        )
    )
}
