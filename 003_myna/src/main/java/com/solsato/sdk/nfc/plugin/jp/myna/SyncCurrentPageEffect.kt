package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Copies the pager's current page into the index state. */
internal class SyncCurrentPageEffect(
    private val pagerState: PagerState,
    private val pageIndexState: MutableIntState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // One copy per call; rerun after each page change, or the index state goes stale.
        pageIndexState.intValue = pagerState.currentPage
    }
}
