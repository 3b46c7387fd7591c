/*
 * Reads the photo and expiry date, authenticating with the individual number instead of the PIN.
 * After selecting the application and file, it reads a three-byte length header, then the record,
 * then the nested TLVs under tag 0x20. Tag 0x27 is decoded as a JPEG 2000 image and
 * Base64-encoded, and tag 0x29 is reformatted as a date. Every early exit returns the same keys
 * with empty strings.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.solsato.sdk.nfc.extension.toBase64
import com.solsato.sdk.ocr.plugin.nfc.jp2.ImageUtil
import java.io.ByteArrayInputStream

internal class ReadPhotoAndExpiry(
    private val session: IsoDepSession,
    private val individualNumberCommand: IndividualNumberCommand,
) {

    suspend operator fun invoke(): Map<String, String> {
        var photo: String? = null
        var expiryDate: String? = null

        val default = mapOf(
            "photo" to "",
            JpMyNumberCardTemplate.DataType.ExpiryDate.key to "",
        )

        session.select(hexToBytes("D3921000310001010402"))
        session.selectFile(hexToBytes("0013"))
        session.verifyPin(
            individualNumberCommand.individualNumber.toByteArray(),
        ) // Verify Individual Number
        session.selectFile(hexToBytes("0002"))

        // The header is expected to be 0x82 followed by a big-endian two-byte length.
        val lengthHeader = session.readBinary(0, 2, 3)

        // Expects a two-byte length following 0x82
        if ((lengthHeader[0].toInt() and 0xFF) != 0x82) {
            return default
        }

        // Example: the header bytes 82 0A 1F give 0x0A1F, which is 2591.
        val lengthUInt16 =
            ((lengthHeader[1].toInt() and 0xFF) shl 8) or (lengthHeader[2].toInt() and 0xFF)

        // The request is the decoded length plus 5, so 2591 becomes 2596.
        val rawData =
            parseTlv(session.readBinary(lengthUInt16 + 5, 0x0300))

        // As in BasicInfoReader, the size of the first frame sets the length of the second read.
        val dataLength = rawData.next().size

        if (dataLength == 0) {
            return default
        }

        val responseData = parseTlv(session.readBinary(dataLength, 0x0300))
        val basicData = responseData.next()

        if (basicData.tag != 0x20) {
            return default
        }

        val payload = basicData.payload ?: return default

        val dataStream = parseTlv(payload)

        while (dataStream.hasNext()) {
            val element = dataStream.next()
            element.payload ?: continue

            val value = String(element.payload)

            when (element.tag) {
                0x27 -> { // Photo
                    val bitmap = ImageUtil.decodeImage(
                        "image/jpeg2000",
                        ByteArrayInputStream(element.payload),
                    )

                    // If decoding fails and returns null, photo stays null and is reported as an
                    // empty string.
                    photo = bitmap?.toBase64()
                }

                0x29 -> { // Expiry date
                    // A date that fails to parse leaves the expiry as an empty string.
                    expiryDate = parseDate(value)
                }

                else -> {}
            }
        }

        return mapOf(
            "photo" to (photo ?: ""),
            JpMyNumberCardTemplate.DataType.ExpiryDate.key to (expiryDate ?: ""),
        )
    }

}
