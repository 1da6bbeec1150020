/*
 * On entry, picks one of three views: an error with an exit button, a full-screen login WebView,
 * or a logo splash with a spinner. A one-shot effect checks app initialisation first, then a live
 * session, then a restored backup, and only when none applies switches to the WebView. The page in
 * that WebView reaches the app through the NativeBridge object, whose loginCallback is installed
 * while the screen is composed. syncSessionFromWebView reads the session id from the portal
 * cookies and stores it in SessionManager.
 */
package com.peltania.phone.ui.screen

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.peltania.phone.App
import com.peltania.phone.NativeBridge
import com.peltania.phone.R
import com.peltania.phone.session.SessionManager
import com.peltania.phone.shield.EchoShield
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Primary
import com.peltania.phone.ui.theme.TextMuted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun LoginScreen(onLoginResult: (LoginResultData) -> Unit) {
    val context = LocalContext.current
    // Kept as a State holder as well as a delegate, so the same holder can be passed into the IO
    // checks below.
    val showWebViewState = remember { mutableStateOf(false) }
    var showWebView by showWebViewState
    var progressMsg by remember { mutableStateOf("正在验证身份...") }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Without an Activity host the function returns before any effect or UI is set up, so nothing
    // is shown at all.
    val activity = context as? Activity ?: return
    val nativeBridge = remember { NativeBridge(activity) }
    val loginScope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once per entry into composition. The order matters: an init
    // failure wins over everything, then a live session, then a restored backup.
    LaunchedEffect(Unit) {
        if (App.initFailed) {
            errorMsg = App.initErrorMsg.ifEmpty { "应用初始化失败，请重启" }
            return@LaunchedEffect
        }

        if (SessionManager.isLoggedIn) {
            // The saved session is checked with the backend before it is trusted.
            withContext(Dispatchers.IO) { checkAuthAction(context, onLoginResult, showWebViewState) }
            return@LaunchedEffect
        }

        // Only reached when there is no live session. A restored session goes through
        // checkLoginStatus instead of checkAuthAction, and both run off the main thread.
        SessionManager.restoreBackup(context)
        if (SessionManager.isLoggedIn) {
            withContext(Dispatchers.IO) { checkLoginStatus(context, onLoginResult, showWebViewState) }
            return@LaunchedEffect
        }

        // No session of any kind was found, so the login page replaces the splash.
        showWebView = true
    }

    // Keyed on the remembered bridge, so the callback is installed once. The LoginBridgeDisposable
    // value is the DisposableEffectResult that runs when the screen leaves composition.
    DisposableEffect(nativeBridge) {
        // The bridge reports (status, uid, deviceStatus); LoginStatusHandler syncs the session
        // from the WebView cookies before it hands on the result.
        nativeBridge.loginCallback = LoginStatusHandler(loginScope, nativeBridge, context, onLoginResult)
        LoginBridgeDisposable(nativeBridge)
    }

    if (errorMsg != null) {
        Box(
            modifier = Modifier.fillMaxSize().background(Background),
            contentAlignment = Alignment.Center
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // errorMsg is a delegated var, so the null check above cannot smart-cast it, and
                // the !! depends on that check.
                Text(errorMsg!!, color = TextMuted, fontSize = 16.sp)
                Spacer(Modifier.height(24.dp))
                TextButton(onClick = { (context as? Activity)?.finish() }) { Text("退出应用", color = Primary, fontSize = 14.sp) }
            }
        }
    } else if (showWebView) {
        // The factory runs once, so the page is loaded a single time and recompositions do not
        // reload it. onRelease stops the page and blanks it, then removes the bridge and destroys
        // the WebView.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    setBackgroundColor(Color.parseColor("#080808"))
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.allowFileAccess = false
                    settings.allowFileAccessFromFileURLs = false
                    settings.allowUniversalAccessFromFileURLs = false
                    // The page always sees this fixed string instead of the device's own user
                    // agent.
                    settings.userAgentString = "Mozilla/5.0 (Linux; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"
                    // Page scripts reach the bridge as window.NativeBridge. On current Android,
                    // only its @JavascriptInterface methods are callable.
                    addJavascriptInterface(nativeBridge, "NativeBridge")
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            val uri = request?.url ?: return false
                            val url = uri.toString()
                            // Only https links to the portal host, plus data: URLs, stay inside
                            // the WebView. For example, http on the same host fails the scheme
                            // test and is sent out as ACTION_VIEW.
                            val isPortal = uri.scheme.equals("https", ignoreCase = true) &&
                                uri.host.equals("www.app-portal.example", ignoreCase = true)
                            if (isPortal || url.startsWith("data:")) return false
                            try {
                                view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } catch (_: Exception) {}
                            // Returns true even when no app could take the link, so the WebView
                            // never loads an outside URL itself.
                            return true
                        }
                    }
                    webChromeClient = WebChromeClient()
                    // If EchoShield yields null or empty, nothing is loaded and the WebView stays
                    // on its dark background.
                    val loginUrl = EchoShield.getString(13)
                    if (!loginUrl.isNullOrEmpty()) {
                        // 追加时间戳避免缓存
                        val cacheBust = "?v=${System.currentTimeMillis()}"
                        // With a login URL L and a pending inviter "42", the result is
                        // "L?v=<millis>&inviter_uid=42". Without an inviter, it is "L?v=<millis>".
                        val url = if (SessionManager.getPendingInviterUid().isNotEmpty()) {
                            "$loginUrl${cacheBust}&inviter_uid=${SessionManager.getPendingInviterUid()}"
                        } else "$loginUrl$cacheBust"
                        loadUrl(url)
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { webView ->
                webView.stopLoading(); webView.loadUrl("about:blank"); webView.clearHistory()
                webView.removeJavascriptInterface("NativeBridge"); webView.destroy()
            }
        )
    } else {
        Box(
            modifier = Modifier.fillMaxSize().background(Background),
            contentAlignment = Alignment.Center
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(id = R.drawable.dnz_horizontal),
                    contentDescription = "Logo",
                    modifier = Modifier.width(160.dp).height(42.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(2.dp))
                Image(
                    painter = painterResource(id = R.drawable.title_text),
                    contentDescription = "星光放映厅",
                    modifier = Modifier.width(200.dp).height(16.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(28.dp))
                CircularProgressIndicator(color = Primary)
                Spacer(Modifier.height(16.dp))
                Text(progressMsg, color = TextMuted)
            }
        }
    }
}

/**
 * Copies the first ECHO4KAPPSESSID cookie value for the portal into SessionManager. If there are
 * no cookies, no match, or any exception, it leaves the session untouched.
 */
internal fun syncSessionFromWebView(nativeBridge: NativeBridge) {
    try {
        val cm = CookieManager.getInstance()
        val cookies = cm.getCookie("https://www.app-portal.example") ?: return
        // The cookie header "a=1; ECHO4KAPPSESSID=xyz; b=2" splits into three pairs, and the
        // second one gives "xyz".
        for (cookie in cookies.split("; ")) {
            val eq = cookie.indexOf('=')
            // Entries with no '=' or an empty name give -1 or 0 and are skipped.
            if (eq > 0) {
                val name = cookie.substring(0, eq)
                if (name == "ECHO4KAPPSESSID") {
                    // Only the first '=' splits the pair, so a value that itself contains '=' is
                    // kept whole.
                    SessionManager.saveSession(cookie.substring(eq + 1))
                    return
                }
            }
        }
    } catch (_: Exception) {}
}
