package com.solsato.sdk.nfc.plugin.jp.driverlicense

/**
 * Yields TLV entries from [data] as a lazy sequence of [ASN1Frame]s.
 *
 * This class parses byte arrays into ASN.1 TLV (Tag-Length-Value) structures.
 * It processes the input sequentially and yields each valid TLV frame as it's found.
 *
 * @property data The byte array containing the TLV structures to parse.
 */
class TlvFrameSequence(private val data: ByteArray) {
    /**
     * Lazy sequence yielding each TLV [ASN1Frame] found in [data].
     *
     * Stops at the first 0xFF padding byte it encounters. Frames with a length
     * field of zero are silently skipped. If a value length would extend beyond
     * the end of [data], an [IndexOutOfBoundsException] is thrown.
     */
    fun frames(): Sequence<ASN1Frame> = sequence {
        // Only frames() reads data, and each call builds a fresh sequence that starts again at
        // offset zero.
        var index = 0
        while (index < data.size) {
            // Stop if we hit padding bytes
            if (data[index] == 0xFF.toByte()) break

            // Parse tag (may be two bytes long if 0x5F prefix)
            val tagBuilder = mutableListOf<Byte>()
            // A tag or length byte past the end of data throws from the array access itself.
            tagBuilder.add(data[index++])
            if (tagBuilder[0] == 0x5F.toByte()) {
                tagBuilder.add(data[index++])
            }
            // Tag bytes are read big-endian, so 5F 01 gives 0x5F01 (24321) and a single 30 gives
            // 0x30 (48).
            val tagValue = tagBuilder.joinToString("") { "%02x".format(it) }.toInt(16)

            // Parse length (single byte, 0x81 followed by a one-byte length, or 0x82 followed by a
            // two-byte length)
            val length = when (val lenByte = data[index++].toInt()) {
                // The index is already past the length byte, so the next pass reads the following
                // tag.
                0 -> continue  // zero-length frame — skip to next tag
                // lenByte comes from a signed byte, so 0x81 and 0x82 arrive as -127 and -126 and
                // are matched in that form.
                0x81.toByte().toInt() -> data[index++].toInt() and 0xFF // 1-byte extended length
                0x82.toByte().toInt() -> { // 2-byte extended length (big-endian)
                    val high = data[index++].toInt() shl 8
                    val low = data[index++].toInt() and 0xFF
                    // For example, 82 01 2C gives 0x012C, a value of 300 bytes.
                    high or low
                }
                else -> lenByte // short form: the byte itself is the length
            }

            val end = index + length
            if (end > data.size) {
                throw IndexOutOfBoundsException("Value length exceeds available data")
            }

            // The value is copied out, so frames share no storage with data.
            val value = data.copyOfRange(index, end)
            index = end

            yield(ASN1Frame(tagValue, length, value))
        }
    }
}
