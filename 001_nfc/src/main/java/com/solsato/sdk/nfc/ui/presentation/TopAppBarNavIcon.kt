package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top app bar icon button that closes the scan activity.
 */

class TopAppBarNavIcon(private val activity: AuthmeNFCScanActivity) {

  companion object {
    /* Reports result code 4 and finishes the activity. */
    fun onNavigationClick(activity: AuthmeNFCScanActivity) {
      // The result is set before finish() so the caller receives code 4.
      activity.setActivityResult(4)
      activity.finish()
    }
  }

  @Composable
  fun RowScope.renderNavIcon() {
    IconButton(onClick = { onNavigationClick(activity) }, content = NfcComposableLambdas.closeIconLambda as @Composable () -> Unit)
  }
}
