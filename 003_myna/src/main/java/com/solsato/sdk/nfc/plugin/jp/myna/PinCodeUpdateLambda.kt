/*
 * Stores each PIN it receives into the factory, replacing the previous one.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

internal class PinCodeUpdateLambda(
    private val factory: JpMyNumberCardReaderFactory
) : (String) -> Unit {
    override fun invoke(pinCode: String) {
        factory.pinCode = pinCode
    }
}
