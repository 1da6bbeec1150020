/*
 * Asks the server whether the stored session is authorised, then updates local session state and
 * the web view flag to match. On "approved" or "expired" it marks the session approved, backs it
 * up, stores a uid and expiry only if the server sent them, tries to bind a pending inviter code,
 * and reports Approved. "115_expired" keeps the session and shows the web view. Any other status,
 * a non-200 reply or an exception hides the web view, and the session and its backup are then
 * removed. UI state and the callback are switched to Dispatchers.Main, while the network calls run
 * on the caller's dispatcher.
 */
package com.peltania.phone.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peltania.phone.App
import com.peltania.phone.session.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkLoginStatus(
    context: Context,
    onLoginResult: (LoginResultData) -> Unit,
    showWebView: MutableState<Boolean>
) {
    // approved / expired / 115_expired 时保留本地会话，其余情况清除
    var shouldClearSession = true
    // Any exception from the network calls or JSON reads lands in the catch below with
    // shouldClearSession still true, unless a keep branch already set it false.
    try {
        val result = App.instance.echoApi.checkAuth()
        if (result != null && result.optInt("code") == 200) {
            val data = result.optJSONObject("data")
            val appStatus = data?.optString("app_status", "")

            when (appStatus) {
                "approved", "expired" -> {
                    shouldClearSession = false
                    SessionManager.onApproved()
                    SessionManager.saveBackup(context)
                    // 只在 server 有 uid 時才覆蓋
                    val uid = data?.optJSONObject("user")?.optString("uid", "")
                    if (!uid.isNullOrEmpty()) SessionManager.persistUid(uid)
                    // server 返回 expire_at 時才快取
                    val serverExpireAt = data?.optString("expire_at", "") ?: ""
                    if (serverExpireAt.isNotEmpty()) {
                        // Passes SessionManager.uid rather than the local uid, so the expiry is
                        // cached against whatever uid SessionManager holds after the optional
                        // persist above.
                        SessionManager.cacheUserInfo(SessionManager.uid, serverExpireAt)
                    }
                    // 关注码只绑定一次，成功后消费 pending code
                    val pendingCode = SessionManager.getPendingInviterUid()
                    if (pendingCode.isNotEmpty()) {
                        // A failed or throwing bind is swallowed and leaves the pending code
                        // stored for a later attempt, and it never stops the Approved result.
                        try {
                            val bindResult = App.instance.echoApi.bindInviter(pendingCode)
                            if (bindResult != null && bindResult.optInt("code") == 200) {
                                SessionManager.clearPendingInviterUid()
                            }
                        } catch (_: Exception) {}
                    }
                    withContext(Dispatchers.Main) { onLoginResult(LoginResultData.Approved) }
                }
                "115_expired" -> {
                    shouldClearSession = false
                    withContext(Dispatchers.Main) { showWebView.value = true }
                }
                else -> {
                    withContext(Dispatchers.Main) { showWebView.value = false }
                }
            }
        } else {
            withContext(Dispatchers.Main) { showWebView.value = false }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { showWebView.value = false }
    }

    // Runs after every outcome, including caught exceptions, so clearing is done once here instead
    // of in each branch.
    if (shouldClearSession) {
        SessionManager.clear()
        SessionManager.deleteBackup(context)
    }
}
