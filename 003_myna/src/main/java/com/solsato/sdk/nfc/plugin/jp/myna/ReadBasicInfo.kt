/*
 * Runs the PIN-protected basic-information read. It selects the card application, stops if no PIN
 * tries remain, verifies the PIN, reads the ID number and then delegates to BasicInfoReader. The
 * results are returned as a map keyed by JpMyNumberCardTemplate data types.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.solsato.sdk.nfc.data.PinCodeException

internal class ReadBasicInfo(
    private val session: IsoDepSession,
    private val basicInfoReader: BasicInfoReader,
) {

    suspend operator fun invoke(): Map<String, String> {
        session.select(
            hexToBytes("D3921000310001010408"),
        )

        // Checked before verifyPin so that a blocked card raises PinCodeException instead of
        // attempting verification.
        if (session.remainingPinTries() == 0) {
            throw PinCodeException("Pin code is blocked", 105.toByte(), 0x84.toByte())
        }

        session.selectFile(hexToBytes("0011"))
        session.verifyPin(basicInfoReader.pin.toByteArray()) // Verify PIN
        session.selectFile(hexToBytes("0001"))
        var idNumber = ""

        val stream = session.readBinary(0, 0, 17)

        // The ID number is kept only if the first TLV has tag 0x10 and a payload; otherwise it
        // stays empty.
        parseTlv(stream).next().takeIf { it.tag == 0x10 }?.payload?.let {
            idNumber = String(it)
        }

        // Relies on the application already selected above.
        val basicInfo = BasicInfoReader.readBasicInfo(session)

        return mapOf(
            JpMyNumberCardTemplate.DataType.IdNumber.key to idNumber,
            JpMyNumberCardTemplate.DataType.Name.key to basicInfo.name,
            JpMyNumberCardTemplate.DataType.Address.key to basicInfo.address,
            JpMyNumberCardTemplate.DataType.DateOfBirth.key to basicInfo.birth,
            JpMyNumberCardTemplate.DataType.Gender.key to basicInfo.sex,
        )
    }

}
