/*
 * Reads PIN-protected card data: after verifying both PINs it takes the home address from one
 * dedicated file and the photo from another. The work runs on Dispatchers.IO, and each value is
 * stored through putValue under its JpDriverLicenseTemplate key.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import com.solsato.sdk.nfc.extension.toBase64
import com.solsato.sdk.nfc.plugin.jp.driverlicense.data.JpDriverLicenseTemplate
import com.solsato.sdk.ocr.plugin.nfc.jp2.JP2Decoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream

class DomicileAndPhotoReader(
    private val pin1: String,
    private val pin2: String,
    private val parseJis0208: (ByteArray?) -> String?
) : ReadStrategy() {

    override suspend fun readData(channel: CardApduChannel): MutableMap<String, String> = withContext(Dispatchers.IO) {
        channel.transmit(byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x00)) // SELECT MF before PIN verification
        // toByteArray uses UTF-8, so "1234" is sent as the bytes 0x31 0x32 0x33 0x34.
        val pinBytes1 = pin1.toByteArray()

        // Select EF 0001
        channel.selectElementaryFile(byteArrayOf(0x00, 0x01))

        channel.verifyPin(pinBytes1)

        val pinBytes2 = pin2.toByteArray()

        // Select EF 0002
        channel.selectElementaryFile(byteArrayOf(0x00, 0x02))

        channel.verifyPin(pinBytes2)

        // Select DF1
        channel.selectDedicatedFile("A0000002310100000000000000000000".hexToByteArray())
        // Select EF 0002
        channel.selectElementaryFile(byteArrayOf(0x00, 0x02))
        // 0x52 bytes are read from offset 0; only the frame tagged 0x41 is kept, decoded by
        // parseJis0208, with fixed text when decoding gives null.
        val homeAddressData = channel.readBinaryChunk(0x00, 0x00, 0x52)
        asn1FrameIterator(homeAddressData).forEach { tlv ->
            if (tlv.tag == 0x41) {
                putValue(
                    JpDriverLicenseTemplate.DataType.HomeAddress.key,
                    parseJis0208(tlv.value) ?: "Invalid Home Address"
                )
            }
        }

        // Select DF2
        channel.selectDedicatedFile("A0000002310200000000000000000000".hexToByteArray())

        // Select EF 0001
        channel.selectElementaryFile(byteArrayOf(0x00, 0x01))

        val jp2Data = channel.readFile(0x07D5)
        // The first 5 bytes of the file are dropped before JP2 decoding; a null bitmap leaves the
        // photo key unset.
        val jp2Bytes = jp2Data.copyOfRange(5, jp2Data.size)
        val bitmap = JP2Decoder(ByteArrayInputStream(jp2Bytes)).decode()
        bitmap?.let { putValue(JpDriverLicenseTemplate.DataType.Photo.key, it.toBase64()) }

        result
    }
}
