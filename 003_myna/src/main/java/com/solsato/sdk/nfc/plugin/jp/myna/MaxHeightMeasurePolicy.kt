/*
 * Lays out only the first child at its own size while recording, in caller-owned state, the
 * tallest height measured so far.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/** 以第一個子元件排版，並記錄量測過的最大高度。 */
internal class MaxHeightMeasurePolicy(
    private val maxHeight: MutableIntState,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Throws on an empty child list; other children are neither measured nor placed.
        val placeable = measurables.first().measure(constraints)
        val result = layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        // Only grows: heights 40 then 30 leave 40.
        maxHeight.intValue = maxOf(maxHeight.intValue, placeable.height)
        return result
    }
}
