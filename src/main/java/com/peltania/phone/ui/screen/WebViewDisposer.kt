/*
 * Stops any load in progress, then destroys the given WebView for good.
 */
package com.peltania.phone.ui.screen

import android.webkit.WebView

private val WebViewDisposer: (WebView) -> Unit = { webView ->
    webView.stopLoading()
    webView.destroy()
}
