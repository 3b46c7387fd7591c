package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/**
 * Draws nothing; being an object, every composition receives the same instance.
 */
internal object EmptyTabContent : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Empty tab content; only skips the group when recomposition allows it
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    }
}
