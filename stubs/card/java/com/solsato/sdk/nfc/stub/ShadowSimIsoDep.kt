// Stand-in for the phone's NFC controller behind android.nfc.tech.IsoDep (a Robolectric shadow that puts
// the simulated SimCard on the reader): not the maker's code.
package com.solsato.sdk.nfc.stub

import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBasicTagTechnology

/**
 * Activate with @Config(shadows = [ShadowSimIsoDep::class]); it replaces Robolectric's own ShadowIsoDep.
 * connect/close/isConnected are IsoDep bridges to BasicTagTechnology, whose shadow calls these overrides.
 */
@Implements(IsoDep::class)
class ShadowSimIsoDep : ShadowBasicTagTechnology() {
    @RealObject
    private lateinit var isoDep: IsoDep
    private var connected = false
    private var timeoutMs = 0

    // A tag whose card is not registered acts as a card taken away.
    private val card get() = SimCard.of(isoDep.tag) ?: throw TagLostException()

    @Implementation
    public override fun connect() {
        card.reset()
        connected = true
    }

    @Implementation
    public override fun close() {
        connected = false
    }

    @Implementation
    public override fun isConnected() = connected

    @Implementation
    fun transceive(data: ByteArray): ByteArray {
        check(connected) { "Call connect() first!" }
        return card.transceive(data)
    }

    @Implementation
    fun setTimeout(timeout: Int) {
        timeoutMs = timeout
    }

    @Implementation
    fun getTimeout() = timeoutMs

    @Implementation
    fun getMaxTransceiveLength() = 0xFEFF

    @Implementation
    fun isExtendedLengthApduSupported() = true
}
