/*
 * Draws nothing, and when Compose allows skipping for unchanged input, jumps straight to its group
 * end.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.Composer

/**
 * Draws nothing, like [EmptyTabContent]; GuideBodyHolder wraps it.
 */
internal object GuideBodyContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    }
}
