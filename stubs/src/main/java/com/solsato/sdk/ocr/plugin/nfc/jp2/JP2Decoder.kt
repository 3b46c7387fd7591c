// Stand-in for the maker's JPEG 2000 photo decoder (JP2Decoder, ImageUtil): not the maker's code.
// It hands the stream on to the served decoder jai-imageio-jpeg2000 (javax.imageio) and returns an android.graphics.Bitmap.
package com.solsato.sdk.ocr.plugin.nfc.jp2

import android.graphics.Bitmap
import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi
import java.io.InputStream
import javax.imageio.stream.MemoryCacheImageInputStream

class JP2Decoder(private val stream: InputStream) {
    /** Null when the stream is not a JPEG 2000 image (JP2 file or codestream) the decoder can read. */
    fun decode(): Bitmap? = try {
        // The reader's SPI is used directly: ImageIO's registry may miss it under another class loader.
        val reader = J2KImageReaderSpi().createReaderInstance()
        reader.setInput(MemoryCacheImageInputStream(stream))
        val image = reader.read(0)
        val w = image.width
        val h = image.height
        Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888)
    } catch (e: Exception) {
        null
    }
}

object ImageUtil {
    /** Only JPEG 2000 is served here, whatever [mimeType] names. */
    fun decodeImage(mimeType: String, stream: InputStream): Bitmap? = JP2Decoder(stream).decode()
}
