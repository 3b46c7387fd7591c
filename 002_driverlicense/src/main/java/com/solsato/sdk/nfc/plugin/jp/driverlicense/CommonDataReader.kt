/*
 * Reads file 2F01 without a PIN: readData sends a bare SELECT, selects the file, reads up to 0x11
 * bytes and passes them to parseFrames. parseFrames stores issuer and pre-issuer fields through
 * the inherited putValue, and readData then returns the inherited result.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import com.solsato.sdk.nfc.plugin.jp.driverlicense.data.JpDriverLicenseTemplate
import timber.log.Timber

class CommonDataReader : ReadStrategy() {
    override suspend fun readData(channel: CardApduChannel): Map<String, String> {
        return try {
            // Send SELECT command
            channel.transmit(byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x00))

            // Select EF 2F01
            channel.selectElementaryFile(byteArrayOf(0x2F, 0x01))

            // Read binary
            // The max data length is 0x11
            val data = channel.readBinaryChunk(0, 0, 0x11)
            parseFrames(data)
            result
        } catch (e: CardStatusException) {
            Timber.e("Error reading data without PIN: ${e.message}")
            emptyMap()
        }
    }

    private fun parseFrames(data: ByteArray) {
        for (frame in data.asn1FrameIterator()) {
            when (frame.tag) {
                0x45 -> {
                    // The issuer frame must be exactly 11 bytes: 3 version bytes, then two 4-byte
                    // dates read as hex digits. For example, 20 19 05 01 becomes "20190501" and
                    // then "2019-05-01", and an unparsable date is stored as an empty string.
                    frame.value?.takeIf { it.size == 11 }?.let { bytes ->
                        val specVersion = bytes.copyOfRange(0, 3).bytesToHex()
                        val issueDate = bytes.copyOfRange(3, 7).bytesToHex()
                        val expiryDate = bytes.copyOfRange(7, 11).bytesToHex()

                        putValue(JpDriverLicenseTemplate.DataType.IssuerVersion.key, specVersion)
                        putValue(JpDriverLicenseTemplate.DataType.IssuerIssueDate.key, issueDate.formatToIso8601Date() ?: "")
                        putValue(JpDriverLicenseTemplate.DataType.IssuerExpiryDate.key, expiryDate.formatToIso8601Date() ?: "")
                    } ?: throw Exception("Invalid Issuer Data")
                }
                0x46 -> {
                    // The pre-issuer frame must be exactly 2 bytes, each read unsigned, so 0xFF is
                    // stored as "255". Frames with any other tag are ignored.
                    frame.value?.takeIf { it.size == 2 }?.let { bytes ->
                        val manufacturerId = (bytes[0].toInt() and 0xFF)
                        val cryptoFunctionId = (bytes[1].toInt() and 0xFF)

                        putValue(JpDriverLicenseTemplate.DataType.PreIssuerManufacturerId.key, manufacturerId.toString())
                        putValue(JpDriverLicenseTemplate.DataType.PreIssuerCryptoFunctionId.key, cryptoFunctionId.toString())
                    } ?: throw Exception("Invalid Pre-Issuer Data")
                }
            }
        }
    }

    companion object {
        /**
         * Lowercase; a negative Byte prints unsigned, so 0xFF gives "ff".
         */
        fun formatHexByte(byte: Byte): String = "%02x".format(byte)

        fun ByteArray.bytesToHex(): String {
            return this.joinToString("") { formatHexByte(it) }
        }
    }
}
