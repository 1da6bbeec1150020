/*
 * Shows ResourceDetailScreen with the URL-decoded resource JSON while both the source and JSON
 * states are set, and its back callback hands all three overlay states to closeOverlay.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.peltania.phone.ui.screen.ResourceDetailScreen
import java.net.URLDecoder

/**
 * 覆层中显示资源详情（资源 JSON 经 URL 编码传入），返回时清空覆层状态。
 */
@Composable
fun AnimatedVisibilityScope.ResourceOverlayContent(
    overlayMovieId: MutableState<String?>,
    overlayResourceSource: MutableState<String?>,
    overlayResourceJson: MutableState<String?>
) {
    val source = overlayResourceSource.value
    val json = overlayResourceJson.value
    if (source != null && json != null) {
        // Decoded again on every recomposition: '+' becomes a space and %7B%22a%22%3A1%7D becomes
        // {"a":1}, while a malformed percent escape throws IllegalArgumentException.
        val decodedJson = URLDecoder.decode(json, "UTF-8")
        // Keyed on the holders, not their values, so new JSON keeps the same callback.
        val onBack = remember(overlayMovieId, overlayResourceSource, overlayResourceJson) {
            {
                closeOverlay(overlayMovieId, overlayResourceSource, overlayResourceJson)
            }
        }
        ResourceDetailScreen(
            decodedJson,
            onBack
        )
    }
}
