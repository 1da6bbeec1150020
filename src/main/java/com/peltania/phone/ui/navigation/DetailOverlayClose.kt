/*
 * Wraps the three overlay state holders as a no-argument function object; each invocation passes
 * all three to closeOverlay and does nothing else.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableState

internal class DetailOverlayClose(
    private val overlayMovieId: MutableState<String?>,
    private val overlayResourceSource: MutableState<String?>,
    private val overlayResourceJson: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        closeOverlay(overlayMovieId, overlayResourceSource, overlayResourceJson)
    }
}
