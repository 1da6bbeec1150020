/*
 * Returned from a DisposableEffect to undo a lifecycle observer registration when the effect
 * leaves composition or its keys change.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removes the same observer instance that was added, so lifecycle events stop reaching it
        // after disposal.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
