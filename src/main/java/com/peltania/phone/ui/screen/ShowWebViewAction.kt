/*
 * Sets the shared web view flag to true, switching to the main dispatcher first.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showWebViewAction(showWebView: MutableState<Boolean>) {
    withContext(Dispatchers.Main) {
        showWebView.value = true
    }
}
