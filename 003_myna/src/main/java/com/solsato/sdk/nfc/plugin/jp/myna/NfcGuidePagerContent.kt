/*
 * Draws the guide step for one pager page, measuring it with MaxHeightMeasurePolicy over a single
 * maxPageHeight state shared by every page this instance draws.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.Layout

/** Content of one page of the guide pager. */
internal class NfcGuidePagerContent(
    private val maxPageHeight: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: PagerScope, page: Int) {
        // The page index must stay below NfcGuideSteps.steps.size, which is the count
        // PageCountProvider reports.
        Layout(
            content = { GuidePage(NfcGuideSteps.steps[page]) },
            measurePolicy = MaxHeightMeasurePolicy(maxPageHeight),
        )
    }
}
