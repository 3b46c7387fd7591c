package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/**
 * Draws nothing; being an object, every composition receives the same instance.
 */
internal object TabContentLambda : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(content: ColumnScope, composer: Composer, param: Int) {
        // Empty tab content; only skips the group when recomposition allows it
        if ((param and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    }
}
