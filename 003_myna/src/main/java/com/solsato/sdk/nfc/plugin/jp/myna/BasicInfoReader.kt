/*
 * Holds the PIN for the basic-information read and decodes the card's basic-information file into
 * name, address, birth date and sex. readBasicInfo selects the file and reads a short header to
 * learn how many bytes to request. It then reads that many and walks the nested TLV entries under
 * tag 0x20. An empty length, a wrong outer tag or a missing payload yields an empty
 * JpMyNumberAttributes rather than an error.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.solsato.sdk.nfc.plugin.jp.myna.data.JpMyNumberAttributes
import timber.log.Timber

internal class BasicInfoReader(val pin: String) : ReadCommand() {

    companion object {
        fun readBasicInfo(session: IsoDepSession): JpMyNumberAttributes { // Expects the card application to be selected already.
            session.selectFile(hexToBytes("0002")) // Select basic information

            // Only seven bytes are read first; the size of the first frame becomes the length
            // requested by the second, full read.
            val rawData = parseTlv(session.readBinary(length = 0x07))
            val dataLength = rawData.next().size

            if (dataLength == 0) {
                return JpMyNumberAttributes()
            }

            val responseData = parseTlv(session.readBinary(length = dataLength))
            val basicData = responseData.next()

            if (basicData.tag != 0x20) {
                return JpMyNumberAttributes()
            }

            val payload = basicData.payload ?: return JpMyNumberAttributes()

            var name = ""
            var address = ""
            var birth = ""
            var sex = ""

            val dataStream = parseTlv(payload)

            while (dataStream.hasNext()) {
                val element = dataStream.next()
                element.payload ?: continue

                val value = String(element.payload)

                when (element.tag) {
                    // Tag 0x21 is recognised but deliberately ignored, so it is not logged as
                    // unknown.
                    0x21 -> {}

                    0x22 -> name = value
                    0x23 -> address = value
                    0x24 -> birth = value
                    0x25 -> {
                        // The card stores sex as a code; any code other than 1, 2 or 9 maps to
                        // "unknown".
                        sex = when (value) {
                            "1" -> "male"
                            "2" -> "female"
                            "9" -> "適用不能"
                            else -> "unknown"
                        }
                    }

                    else -> Timber.d("Unknown tag: ${element.tag}")
                }
            }

            // Tags absent from the payload leave their fields as empty strings.
            return JpMyNumberAttributes(
                name = name,
                address = address,
                birth = birth,
                sex = sex
            )
        }
    }
}
