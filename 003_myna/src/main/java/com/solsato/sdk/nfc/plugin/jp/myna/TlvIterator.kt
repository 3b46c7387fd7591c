/*
 * Walks a DER-encoded byte array one TLV element at a time, turning each element into a
 * ResponseFrame of tag, end offset and value.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import com.hierynomus.asn1.ASN1InputStream
import com.hierynomus.asn1.encodingrules.der.DERDecoder
import java.io.ByteArrayInputStream

internal class TlvIterator(val data: ByteArray) : Iterator<ResponseFrame> {

    private val decoder = DERDecoder()
    private val byteStream = ByteArrayInputStream(data)
    private val asn1Stream = ASN1InputStream(decoder, byteStream)

    override fun hasNext() = byteStream.available() > 0

    override fun next(): ResponseFrame {
        if (hasNext()) {
            val tag = decoder.readTag(asn1Stream)
            val length = decoder.readLength(asn1Stream)

            // This is the offset in data where the element's value ends. Example: with 10 bytes of
            // data and a two-byte header consumed, 8 bytes remain, so a length of 5 gives 10 - 8 +
            // 5 = 7.
            val endOffset = data.size - byteStream.available() + length

            return ResponseFrame(
                tag.tag,
                endOffset,
                try {
                    // A value that cannot be read yields a null payload instead of an exception;
                    // the callers skip such frames.
                    decoder.readValue(length, asn1Stream)
                } catch (e: Exception) {
                    null
                },
            )
        } else {
            throw NoSuchElementException()
        }
    }

}
