/*
 * Renders DetailScreen for the overlay movie id, or nothing while that id is null; the back
 * callback is a DetailOverlayClose over all three overlay states.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.peltania.phone.ui.screen.DetailScreen

/**
 * 覆层中显示影片详情，返回时清空覆层状态。
 */
@Composable
fun AnimatedVisibilityScope.DetailOverlayContent(
    overlayMovieId: MutableState<String?>,
    overlayResourceSource: MutableState<String?>,
    overlayResourceJson: MutableState<String?>
) {
    val movieId = overlayMovieId.value
    if (movieId != null) {
        // Keyed on the holders rather than their values, so a new movie id reuses the same
        // callback.
        val onBack = remember(overlayMovieId, overlayResourceSource, overlayResourceJson) {
            DetailOverlayClose(overlayMovieId, overlayResourceSource, overlayResourceJson)
        }
        DetailScreen(movieId, onBack)
    }
}
