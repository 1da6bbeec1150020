/*
 * Fourth retry route that sets the web view flag true on the main dispatcher.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showWebViewRetryAction4(showWebView: MutableState<Boolean>) {
    withContext(Dispatchers.Main) { showWebView.value = true }
}
