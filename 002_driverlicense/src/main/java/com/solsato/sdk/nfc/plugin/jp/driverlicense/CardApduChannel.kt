/*
 * Wraps an IsoDep link to a card and sends ISO 7816-4 command APDUs over it: SELECT by name or by
 * file, READ BINARY and VERIFY. Each command is built as an ApduCommand and sent through transmit,
 * which checks the trailing status word and either strips it or throws CardStatusException, so
 * callers see response data only on success. readFile loops over readBinaryChunk to pull a whole
 * file in small pieces, and verifyPin turns failing status words into PinCodeException messages.
 * Reads act on whichever file the card has selected, so a select normally comes first.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import android.nfc.tech.IsoDep
import com.solsato.sdk.nfc.data.PinCodeException
import java.io.ByteArrayOutputStream
import timber.log.Timber

/**
 * Holds no state beyond the IsoDep, which must already be connected; every call blocks on
 * transceive.
 */
class CardApduChannel(
    val isoDep: IsoDep,
) {
    /**
     * The last two response bytes are SW1 and SW2, and only 90 00 counts as success: 5 data bytes
     * plus 90 00 returns those 5 bytes, while a reply ending 6A 82 throws with both status bytes
     * attached for callers to inspect.
     */
    @Throws(CardStatusException::class)
    fun transmit(apdu: ByteArray): ByteArray {
        val response = isoDep.transceive(apdu)

        val swByte1 = response[response.size - 2]
        val swByte2 = response[response.size - 1]

        if (swByte1 != 0x90.toByte() || swByte2 != 0x00.toByte()) {
            throw CardStatusException(swByte1, swByte2, "Error: SW1=${swByte1.toString(16)}${swByte2.toString(16)}")
        }

        return response.copyOf(response.size - 2) // Remove the status bytes
    }

    @Throws(CardStatusException::class)
    fun selectDedicatedFile(data: ByteArray) {
        // Short form uses one Lc byte; longer names switch to extended form with a 00 marker and a
        // two-byte big-endian length, so 300 bytes gives 00 01 2C. P1 04 selects by name, and P2
        // 0C asks for no file control information in the reply.
        val command: ApduCommand = if (data.size <= 0x100) {
            ApduCommand(
                byteArrayOf(
                    0x00 /* CLA */,
                    0xA4.toByte() /* INS */,
                    0x04 /* P1 */,
                    0x0C /* P2 */,
                    data.size.toByte(),
                    *data
                )
            )
        } else {
            ApduCommand(
                byteArrayOf(
                    0x00 /* CLA */,
                    0xA4.toByte() /* INS */,
                    0x04 /* P1 */,
                    0x0C /* P2 */,
                    0x00,
                    (data.size shr 8).toByte() /* Lc - Length command */,
                    data.size.toByte(),
                    *data
                )
            )
        }

        transmit(command.command)
    }

    @Throws(CardStatusException::class)
    fun selectElementaryFile(data: ByteArray) {
        // Same encoding as selectDedicatedFile, but P1 02 selects an elementary file under the
        // current dedicated file, given its identifier as data.
        val command: ApduCommand = if (data.size <= 0x100) {
            ApduCommand(
                byteArrayOf(
                    0x00 /* CLA */,
                    0xA4.toByte() /* INS */,
                    0x02 /* P1 */,
                    0x0C /* P2 */,
                    data.size.toByte(),
                    *data
                )
            )
        } else {
            ApduCommand(
                byteArrayOf(
                    0x00 /* CLA */,
                    0xA4.toByte() /* INS */,
                    0x02 /* P1 */,
                    0x0C /* P2 */,
                    0x00,
                    (data.size shr 8).toByte() /* Lc - Length command */,
                    data.size.toByte(),
                    *data
                )
            )
        }

        transmit(command.command)
    }

    /**
     * Reads length bytes from offset 0 of the selected file, at most 32 at a time, and
     * concatenates them. The offset advances by the bytes actually returned, so a shorter reply
     * makes the next read start there. Length 70 reads 32 bytes at offset 0, then 32 at 0x20 (P1
     * 00, P2 20), then 6 at 0x40.
     */
    fun readFile(length: Int): ByteArray {
        val buffer = ByteArrayOutputStream()
        var offset = 0
        val maxChunkSize = 32

        while (offset < length) {
            val len = minOf(maxChunkSize, length - offset)

            // Compose P1 and P2 from the current offset (big-endian)
            val p1 = (offset shr 8).toByte()
            // Offset 300 gives P1 01 and P2 2C.
            val p2 = (offset and 0xFF).toByte()

            try {
                val chunk = readBinaryChunk(p1, p2, len)
                buffer.write(chunk)
                offset += chunk.size
            } catch (e: Exception) {
                // The offset that failed is logged and the exception rethrown, so the bytes read
                // so far are dropped and the caller sees the original error.
                Timber.e("Error reading license data at offset $offset: ${e.message}")
                throw e
            }
        }

        return buffer.toByteArray()
    }

    /**
     * Here length is the expected response length (Le), not data to send, so the command has no
     * body. A short Le of 256 becomes byte 00, which ISO 7816-4 reads as 256.
     */
    @Throws(CardStatusException::class)
    fun readBinaryChunk(p1: Byte, p2: Byte, length: Int): ByteArray {
        val command: ApduCommand = if (length <= 0x100) {
            ApduCommand(
                byteArrayOf(
                    0x00 /* CLA */,
                    0xB0.toByte() /* INS */,
                    p1 /* P1 */,
                    p2 /* P2 */,
                    length.toByte()
                )
            )
        } else {
            ApduCommand(
                byteArrayOf(
                    0x00 /* CLA */,
                    0xB0.toByte() /* INS */,
                    p1 /* P1 */,
                    p2 /* P2 */,
                    0x00,
                    (length shr 8).toByte(),
                    length.toByte()
                )
            )
        }

        return transmit(command.command)
    }

    /**
     * Sends VERIFY with P1 00, P2 80 and the PIN bytes as data, and returns nothing on success.
     * Only CardStatusException is translated; other failures from transceive, such as IOException,
     * propagate unchanged.
     */
    @Throws(PinCodeException::class)
    fun verifyPin(pin: ByteArray) {
        val command: ApduCommand = if (pin.size <= 0x100) {
            ApduCommand(
                byteArrayOf(
                    0x00,
                    0x20,
                    0x00,
                    0x80.toByte(),
                    pin.size.toByte(),
                    *pin,
                )
            )
        } else {
            ApduCommand(
                byteArrayOf(
                    0x00,
                    0x20,
                    0x00,
                    0x80.toByte(),
                    0x00,
                    (pin.size shr 8).toByte(),
                    pin.size.toByte(),
                    *pin
                ),
            )
        }

        try {
            transmit(command.command)
        } catch (cause: CardStatusException) {
            val sw1 = cause.sw1
            val sw2 = cause.sw2

            // This check runs before the when, so SW1 63 with a zero low nibble is reported as
            // blocked rather than as zero tries left; 63 C0 lands here.
            if (sw1 == 0x63.toByte() && (sw2.toInt() and 0x0F) == 0x00) {
                // Wrong PIN with no attempts left: the PIN is now blocked
                throw PinCodeException(
                    "暗証番号が間違っています。ブロックされました",
                    sw1,
                    sw2
                )
            }

            when {
                sw1 == 0x63.toByte() -> {
                    // The low nibble of SW2 is the number of tries left, so 63 C2 reports 2.
                    val retries = sw2.toInt() and 0x0F
                    throw PinCodeException(
                        "暗証番号が間違っています。残り${retries}",
                        sw1 = sw1,
                        sw2 = sw2
                    )
                }

                // 69 84 is reported as a PIN that was already blocked.
                sw1 == 0x69.toByte() && sw2 == 0x84.toByte() -> {
                    throw PinCodeException(
                        "暗証番号がブロックされています。",
                        sw1 = sw1,
                        sw2 = sw2
                    )
                }

                else -> {
                    // Any other status word still becomes a PinCodeException carrying SW1 and SW2,
                    // so callers handle one exception type.
                    throw PinCodeException("不明なエラーです。", sw1 = sw1, sw2 = sw2)
                }
            }
        }
    }
}
