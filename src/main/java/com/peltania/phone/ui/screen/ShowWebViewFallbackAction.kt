/*
 * Fallback route that sets the web view flag to true on the main dispatcher.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showWebViewFallbackAction(showWebView: MutableState<Boolean>) {
    withContext(Dispatchers.Main) { showWebView.value = true }
}
