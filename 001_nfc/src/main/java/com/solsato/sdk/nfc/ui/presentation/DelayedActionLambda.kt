/*
 * Runs the action after suspending 2000 ms, and a cancellation during the delay skips it.
 */
package com.solsato.sdk.nfc.ui.presentation

import kotlinx.coroutines.delay

class DelayedActionLambda(private val action: () -> Unit) {
    suspend fun run() {
        delay(2000)
        action()
    }
}
