package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.Composer

/**
 * Draws nothing, like [TabContentLambda]; GuideBodyHolder wraps it.
 */
internal object GuideBodyContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, param: Int) {
        if ((param and 0x3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    }
}
