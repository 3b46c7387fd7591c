// The files of the two cards the plug-ins read, laid out on a stand-in SimCard from the values a run or test gives.
package com.solsato.sdk.nfc.stub

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.IIOImage
import javax.imageio.stream.MemoryCacheImageOutputStream

fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

/** Text in JIS X 0208, two bytes a character, as the licence stores it. */
fun jis(text: String) = text.toByteArray(charset("x-JIS0208"))

/** A JPEG 2000 image of [argb] pixels, written by the served jai-imageio encoder (exact for channels up to 0x7F). */
fun jp2(width: Int, height: Int, argb: IntArray): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    image.setRGB(0, 0, width, height, argb, 0, width)
    val out = ByteArrayOutputStream()
    MemoryCacheImageOutputStream(out).use {
        val writer = J2KImageWriterSpi().createWriterInstance()
        writer.output = it
        writer.write(null, IIOImage(image, null, null), J2KImageWriteParam().apply { lossless = true })
    }
    return out.toByteArray()
}

private fun tlv(tag: Int, value: ByteArray) = byteArrayOf(tag.toByte(), value.size.toByte()) + value

// A two-byte tag with a three-byte length (82 hi lo), as the My Number card and the licence photo use.
private fun tlv82(tag: String, value: ByteArray) = hex(tag + "82" + "%04X".format(value.size)) + value

/**
 * Driver licence: PIN 1 and PIN 2 under the MF, common data (issue and expiry dates as yyyyMMdd) in
 * MF/EF 2F01, personal data (one-byte tag to value) in DF1/EF 0001 behind PIN 1, the registered
 * domicile in DF1/EF 0002 and the photo in DF2/EF 0001 behind both PINs.
 */
fun licenceCard(
    pin1: String, pin2: String, issue: String, expiry: String,
    personal: Map<Int, ByteArray>, domicile: String, photo: ByteArray, tries: Int = 3,
) = SimCard(byteArrayOf(0x4C, 0x01, 0x02, 0x03)).apply {
    val p1 = mf.pin(0x0001, pin1, tries)
    val p2 = mf.pin(0x0002, pin2, tries)
    mf.ef(0x2F01, hex("450B003002$issue${expiry}46020101"))
    df(hex("A0000002310100000000000000000000"))
        .ef(0x0001, personal.map { (tag, value) -> tlv(tag, value) }.reduce(ByteArray::plus).padded(880, -1), p1)
        .ef(0x0002, tlv(0x41, jis(domicile)), p1, p2)
    df(hex("A0000002310200000000000000000000")).ef(0x0001, tlv82("5F40", photo.padded(2000, 0)), p1, p2)
}

// The licence's personal data and photo have a fixed size (880 and 2000 bytes); the unused tail is filled.
private fun ByteArray.padded(size: Int, fill: Byte) = this + ByteArray(size - this.size) { fill }

/**
 * My Number card: the card-input-support application (PIN in EF 0011, id number in EF 0001, name,
 * address, birth date and gender code in EF 0002) and the card-face application (the id number as
 * its PIN in EF 0013, photo and expiry date yyyyMMdd in EF 0002).
 */
fun myNumberCard(
    pin: String, idNumber: String, name: String, address: String, birth: String, gender: String,
    expiry: String, photo: ByteArray, tries: Int = 3,
) = SimCard(byteArrayOf(0x4D, 0x01, 0x02, 0x03)).apply {
    val input = df(hex("D3921000310001010408"))
    val p = input.pin(0x0011, pin, tries)
    input.ef(0x0001, tlv82("FF10", idNumber.toByteArray()), p)
        .ef(0x0002, tlv82("FF20", listOf(name, address, birth, gender).mapIndexed { i, v ->
            tlv82("DF%02X".format(0x22 + i), v.toByteArray())
        }.reduce(ByteArray::plus)), p)
    val face = df(hex("D3921000310001010402"))
    val idPin = face.pin(0x0013, idNumber, 10)
    face.ef(0x0002, tlv82("FF20", tlv82("DF27", photo) + tlv82("DF29", expiry.toByteArray())), idPin)
}
