/*
 * Queries the server's auth check and routes the login flow by data.app_status. A status of
 * "approved" or "expired" caches the user, tries to bind a pending inviter, then reports Approved,
 * while "115_expired" shows the web view. Anything else clears the local session and backup. Every
 * path that does not return, including one where a step throws, ends by showing the web view
 * through the fallback.
 */
package com.peltania.phone.ui.screen

import android.content.Context

import androidx.compose.runtime.MutableState

import com.peltania.phone.App
import com.peltania.phone.session.SessionManager

internal suspend fun checkAuthAction(
    context: Context,
    onLoginResult: (LoginResultData) -> Unit,
    showWebView: MutableState<Boolean>
) {
    val apiResp = try {
        App.instance.echoApi.checkAuth()
    } catch (_: Exception) { null }

    // A null response or a non-200 code leaves appStatus null, which falls through to the else
    // branch.
    val data = if (apiResp != null && apiResp.optInt("code") == 200) {
        apiResp.optJSONObject("data")
    } else null
    val appStatus = data?.optString("app_status", "")

    when {
        appStatus == "approved" || appStatus == "expired" -> {
            try {
                val user = App.instance.echoApi.parseUser(apiResp!!)
                if (user != null) {
                    SessionManager.cacheUserInfo(user.uid, user.expireAt)
                } else {
                    SessionManager.cacheUserInfo(
                        SessionManager.uid,
                        data?.optString("expire_at", "") ?: ""
                    )
                }
                val inviteUid = SessionManager.getPendingInviterUid()
                if (inviteUid.isNotEmpty()) {
                    try {
                        val bindResp = App.instance.echoApi.bindInviter(inviteUid)
                        if (bindResp != null && bindResp.optInt("code") == 200) {
                            // The pending inviter is cleared only after a 200 bind, so a failed
                            // bind keeps it for a later check.
                            SessionManager.clearPendingInviterUid()
                        }
                    } catch (_: Exception) { }
                }
                approvedResultAction(onLoginResult)
                return
            } catch (_: Exception) { }
        }
        appStatus == "115_expired" -> {
            try {
                showWebViewAction(showWebView)
                return
            } catch (_: Exception) { }
        }
        else -> {
            // 请求失败或状态无效：清除本地会话与备份
            SessionManager.clear()
            SessionManager.deleteBackup(context)
        }
    }

    showWebViewFallbackAction(showWebView)
}
