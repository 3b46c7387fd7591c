// Stand-in for a contactless ISO 7816-4 IC card (driver licence, My Number card) and the tag a phone
// delivers for it: not the maker's code. Every answer is computed from the files and PINs given to it.
package com.solsato.sdk.nfc.stub

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle

/** A PIN, held under a FID in a DF or the MF like an EF; [tries] is its retry counter. */
class Pin(val value: ByteArray, var tries: Int) {
    val maxTries = tries
    var verified = false
}

/** An EF whose [data] READ BINARY answers once every PIN in [pins] is verified. */
class Ef(val data: ByteArray, val pins: List<Pin>)

/** The MF or an application DF: FID to [Ef] or [Pin]. */
class Df {
    val files = mutableMapOf<Int, Any>()

    fun ef(fid: Int, data: ByteArray, vararg pins: Pin) = apply { files[fid] = Ef(data, pins.toList()) }

    fun pin(fid: Int, value: String, tries: Int = 3) = Pin(value.toByteArray(), tries).also { files[fid] = it }
}

class SimCard(val id: ByteArray = byteArrayOf(0x01, 0x02, 0x03, 0x04)) {
    val mf = Df()
    val dfs = mutableMapOf<String, Df>()
    private var df = mf
    private var file: Any? = null

    /** The application DF named [aid], made on first use. */
    fun df(aid: ByteArray) = dfs.getOrPut(aid.hex()) { Df() }

    /** Power-up: the MF selected and no PIN verified. */
    fun reset() {
        df = mf
        file = null
        (dfs.values + mf).forEach { d -> d.files.values.forEach { (it as? Pin)?.verified = false } }
    }

    fun transceive(a: ByteArray): ByteArray {
        val n = a.size
        fun u(i: Int) = a[i].toInt() and 0xFF
        fun len(v: Int, max: Int) = if (v == 0) max else v
        var data = ByteArray(0)
        var le = -1
        when {
            n < 4 -> return sw(0x6700)
            n == 4 -> {}
            n == 5 -> le = len(u(4), 256)
            u(4) != 0 -> {
                val end = 5 + u(4)
                if (n != end && n != end + 1) return sw(0x6700)
                data = a.copyOfRange(5, end)
                if (n > end) le = len(u(end), 256)
            }
            n == 7 -> le = len(u(5) shl 8 or u(6), 65536)
            n > 7 -> {
                val end = 7 + (u(5) shl 8 or u(6))
                if (n != end && n != end + 2) return sw(0x6700)
                data = a.copyOfRange(7, end)
                if (n > end) le = len(u(end) shl 8 or u(end + 1), 65536)
            }
            else -> return sw(0x6700)
        }
        if (a[0].toInt() != 0) return sw(0x6E00)
        return when (u(1)) {
            0xA4 -> select(u(2), data)
            0x20 -> verify(u(2), u(3), data)
            0xB0 -> read(u(2), u(3), le)
            else -> sw(0x6D00)
        }
    }

    private fun select(p1: Int, data: ByteArray): ByteArray {
        when {
            p1 == 0 && (data.isEmpty() || data.hex() == "3F00") -> df = mf
            p1 == 4 -> df = dfs[data.hex()] ?: return sw(0x6A82)
            p1 == 0 || p1 == 2 -> {
                if (data.size != 2) return sw(0x6700)
                file = df.files[data.hex().toInt(16)] ?: return sw(0x6A82)
                return sw(0x9000)
            }
            else -> return sw(0x6A86)
        }
        file = null
        return sw(0x9000)
    }

    // P2 0x80: the PIN selected as the current file, else the first PIN of the current DF.
    private fun verify(p1: Int, p2: Int, data: ByteArray): ByteArray {
        if (p1 != 0 || p2 != 0x80) return sw(0x6A86)
        val pin = file as? Pin ?: df.files.values.firstOrNull { it is Pin } as Pin? ?: return sw(0x6A88)
        return when {
            data.isEmpty() -> sw(if (pin.verified) 0x9000 else 0x63C0 + minOf(pin.tries, 15))
            pin.tries == 0 -> sw(0x6984)
            data.contentEquals(pin.value) -> {
                pin.verified = true
                pin.tries = pin.maxTries
                sw(0x9000)
            }
            else -> {
                pin.verified = false
                pin.tries--
                sw(0x63C0 + minOf(pin.tries, 15))
            }
        }
    }

    private fun read(p1: Int, p2: Int, le: Int): ByteArray {
        if ((p1 and 0x80) != 0) return sw(0x6A81)
        val ef = file as? Ef ?: return sw(if (file == null) 0x6986 else 0x6981)
        if (ef.pins.any { !it.verified }) return sw(0x6982)
        val offset = p1 shl 8 or p2
        if (offset >= ef.data.size) return sw(0x6B00)
        if (le < 0) return sw(0x6700)
        return ef.data.copyOfRange(offset, minOf(offset + le, ef.data.size)) + sw(0x9000)
    }

    /** The tag a phone hands over for this card (ISO-DEP, this card's id); registers the card for the shadow. */
    fun tag(): Tag {
        cards[id.hex()] = this
        // Tag.createMockTag is a hidden API whose parameter count differs between SDK levels.
        val make = Tag::class.java.methods.first { it.name == "createMockTag" }
        val args = arrayOf<Any?>(id, intArrayOf(3 /* TagTechnology.ISO_DEP */), arrayOf(Bundle()), 0L)
        return make.invoke(null, *args.copyOf(make.parameterCount)) as Tag
    }

    /** The intent a phone delivers when this card is tapped. */
    fun intent() = Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_TAG, tag())
        .putExtra(NfcAdapter.EXTRA_ID, id)

    companion object {
        /** Cards on the reader, by tag id. */
        val cards = mutableMapOf<String, SimCard>()

        fun of(tag: Tag) = cards[tag.id.hex()]

        private fun sw(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())

        private fun ByteArray.hex() = joinToString("") { "%02X".format(it) }
    }
}
