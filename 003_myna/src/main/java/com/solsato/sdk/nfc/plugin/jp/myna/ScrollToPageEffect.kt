package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Moves the pager to the page held in the index state. */
internal class ScrollToPageEffect(
    private val pagerState: PagerState,
    private val pageIndexState: MutableIntState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the jump finishes; the stored index must lie within the pager's page
        // count.
        pagerState.scrollToPage(pageIndexState.intValue)
    }
}
