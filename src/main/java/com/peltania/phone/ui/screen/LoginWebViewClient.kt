/*
 * WebViewClient for login that cancels loads with certificate errors and keeps navigation on a
 * fixed host list. After each page finishes, it passes SessionManager's pending inviter UID to the
 * page script.
 */
package com.peltania.phone.ui.screen

import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.peltania.phone.session.SessionManager
import org.json.JSONObject

private class LoginWebViewClient : WebViewClient() {

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.e("LoginScreen", "SSL error: ${error?.primaryError}")
        handler?.cancel()
    }

    // Only allowed hosts load inside the WebView; anything else is blocked.
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return true
        val host = Uri.parse(url).host ?: return true
        // The leading dot admits subdomains such as m.115.com but rejects lookalikes such as
        // evil115.com.
        val allowed = host == "videoportal.example" || host.endsWith(".videoportal.example") ||
                host == "115.com" || host.endsWith(".115.com")
        // Returning true makes the WebView skip the load; false lets it go ahead.
        return !allowed
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val inviterUid = SessionManager.getPendingInviterUid()
        if (inviterUid.isNotEmpty()) {
            // quote gives an escaped, double-quoted JSON string, so the UID is injected as a
            // literal, not as code.
            val escaped = JSONObject.quote(inviterUid)
            val js = "window.peltaniaInviterUid=$escaped;" +
                     "if(typeof onInviterUidReady==='function')onInviterUidReady($escaped);"
            view?.evaluateJavascript(js, null)
        }
    }
}
