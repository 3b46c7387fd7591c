package com.solsato.sdk.nfc.plugin.jp.myna

import android.nfc.tech.IsoDep
import com.solsato.sdk.nfc.data.PinCodeException
import java.io.IOException

/**
 * APDUs to the card on [isoDep]. An answer other than 90 00 throws: PinCodeException from VERIFY,
 * IOException from SELECT and READ BINARY.
 */
internal class IsoDepSession(private val isoDep: IsoDep) {

    /** SELECT by DF name. */
    fun select(aid: ByteArray) = send(command(0xA4, 0x04, 0x0C, aid))

    /** SELECT EF by its two-byte id. */
    fun selectFile(fid: ByteArray) = send(command(0xA4, 0x02, 0x0C, fid))

    fun verifyPin(pin: ByteArray) {
        val answer = isoDep.transceive(command(0x20, 0x00, 0x80, pin))
        if (status(answer) != 0x9000) refused(answer)
    }

    /**
     * VERIFY without data: 63 Cx gives x tries left; 90 00 (nothing left to verify) gives -1,
     * never 0. Any other answer throws like a refused PIN.
     */
    fun remainingPinTries(): Int {
        val answer = isoDep.transceive(byteArrayOf(0x00, 0x20, 0x00, 0x80.toByte()))
        val sw = status(answer)
        return when {
            (sw and 0xFFF0) == 0x63C0 -> sw and 0x0F
            sw == 0x9000 -> -1
            else -> refused(answer)
        }
    }

    /** One READ BINARY at offset P1-P2; an Le above 256 takes the extended form. */
    fun readBinary(p1: Int, p2: Int, length: Int): ByteArray = send(
        byteArrayOf(0x00, 0xB0.toByte(), p1.toByte(), p2.toByte()) +
            if (length <= 0x100) byteArrayOf(length.toByte())
            else byteArrayOf(0x00, (length shr 8).toByte(), length.toByte())
    )

    /** [length] bytes from the start of the EF, read in parts of at most [maxLength]. */
    fun readBinary(length: Int, maxLength: Int = 0x100): ByteArray =
        (0 until length step maxLength).fold(ByteArray(0)) { data, offset ->
            data + readBinary(offset shr 8, offset and 0xFF, minOf(maxLength, length - offset))
        }

    private fun command(ins: Int, p1: Int, p2: Int, data: ByteArray) =
        byteArrayOf(0x00, ins.toByte(), p1.toByte(), p2.toByte(), data.size.toByte()) + data

    /** SW1 SW2, the answer's last two bytes, as one number: 90 00 gives 0x9000. */
    private fun status(answer: ByteArray) =
        ((answer[answer.size - 2].toInt() and 0xFF) shl 8) or (answer[answer.size - 1].toInt() and 0xFF)

    private fun refused(answer: ByteArray): Nothing = throw PinCodeException(
        "VERIFY answered %04X".format(status(answer)), answer[answer.size - 2], answer[answer.size - 1]
    )

    /** Sends [apdu] and returns the answer's data without its status word. */
    private fun send(apdu: ByteArray): ByteArray {
        val answer = isoDep.transceive(apdu)
        if (status(answer) != 0x9000) throw IOException("Card answered %04X".format(status(answer)))
        return answer.copyOf(answer.size - 2)
    }
}
