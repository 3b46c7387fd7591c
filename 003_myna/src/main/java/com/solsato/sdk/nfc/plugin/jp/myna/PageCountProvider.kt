package com.solsato.sdk.nfc.plugin.jp.myna

/** Supplies the number of guide pages. */
internal object PageCountProvider : () -> Int {
    /**
     * Must match the steps list so NfcGuidePagerContent's page lookup stays in bounds.
     */
    override fun invoke(): Int = NfcGuideSteps.steps.size
}
