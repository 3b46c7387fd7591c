/*
 * Bundles the three resource ids for one tutorial step; the annotations let lint check each id's
 * kind.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class GuideInfo(
    @param:DrawableRes val imgResId: Int,
    @param:StringRes val titleResId: Int,
    @param:StringRes val descResId: Int
)
