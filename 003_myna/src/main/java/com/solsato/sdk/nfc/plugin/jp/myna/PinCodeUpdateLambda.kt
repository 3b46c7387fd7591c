package com.solsato.sdk.nfc.plugin.jp.myna

/**
 * Each call overwrites the factory's pinCode, so the last value passed wins.
 */
internal class PinCodeUpdateLambda(
    private val factory: JpMyNumberCardReaderFactory
) : (String) -> Unit {
    @Override
    override fun invoke(p1: String) {
        factory.pinCode = p1
    }
}
