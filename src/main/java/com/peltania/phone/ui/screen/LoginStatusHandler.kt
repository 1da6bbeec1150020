/*
 * Reacts to login status callbacks carrying status, uid and expiry, handling each in a coroutine
 * on loginScope. For "approved" it copies session data from the web view, marks the session
 * approved, stores a non-empty uid and saves a backup. It then reports Approved without waiting
 * for the inviter bind, which runs as a separate job on Dispatchers.IO and, on success, clears the
 * pending code and passes reward data to MainActivity on the main thread. For "pending" it checks
 * the session with the server on IO, keeps a backup on a 200 reply and clears it otherwise, then
 * reports Pending. Any other status reports Error.
 */
package com.peltania.phone.ui.screen

import android.content.Context
import com.peltania.phone.App
import com.peltania.phone.MainActivity
import com.peltania.phone.NativeBridge
import com.peltania.phone.session.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements (String, String, String) -> Unit, so an instance can be passed wherever a
 * three-string callback is expected.
 */
internal class LoginStatusHandler(
    private val loginScope: CoroutineScope,
    private val bridge: NativeBridge,
    private val context: Context,
    private val onLoginResult: (LoginResultData) -> Unit
) : (String, String, String) -> Unit {

    override fun invoke(status: String, uid: String, expireAt: String) {
        loginScope.launch {
            when (status) {
                "approved" -> {
                    syncSessionFromWebView(bridge)
                    SessionManager.onApproved()
                    if (uid.isNotEmpty()) SessionManager.persistUid(uid)
                    SessionManager.saveBackup(context)
                    // 关注码只绑定一次，成功后消费 pending code
                    val pendingCode = SessionManager.getPendingInviterUid()
                    if (pendingCode.isNotEmpty()) {
                        // A failed bind swallows its exception and keeps the pending code, so a
                        // later approved login or status check can retry it.
                        loginScope.launch(Dispatchers.IO) {
                            try {
                                val bindResult = App.instance.echoApi.bindInviter(pendingCode)
                                if (bindResult?.optInt("code") == 200) {
                                    SessionManager.clearPendingInviterUid()
                                    val bindData = bindResult.optJSONObject("data")
                                    if (bindData != null) {
                                        // milestoneHit is null when the key is absent or JSON
                                        // null, because optInt alone would turn that into 0;
                                        // missing day counts default to 1 for each side and 0 for
                                        // the milestone.
                                        val reward = MainActivity.RewardData(
                                            inviterName = bindData.optString("inviter_name", ""),
                                            myRewardDays = bindData.optInt("my_reward_days", 1),
                                            inviterRewardDays = bindData.optInt("inviter_reward_days", 1),
                                            milestoneHit = if (bindData.has("milestone_hit") && !bindData.isNull("milestone_hit")) bindData.optInt("milestone_hit") else null,
                                            milestoneRewardDays = bindData.optInt("milestone_reward_days", 0)
                                        )
                                        // The as? cast makes this do nothing when context is not a
                                        // MainActivity.
                                        withContext(Dispatchers.Main) {
                                            (context as? MainActivity)?.onInviteBindReward(reward)
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                        }
                    }
                    onLoginResult(LoginResultData.Approved)
                }
                "pending" -> {
                    syncSessionFromWebView(bridge)
                    withContext(Dispatchers.IO) {
                        try {
                            val authResult = App.instance.echoApi.checkAuth()
                            if (authResult != null && authResult.optInt("code") == 200) {
                                // Only the reply code is checked here; app_status in the reply is
                                // not examined.
                                SessionManager.saveBackup(context)
                            } else {
                                SessionManager.clear()
                                SessionManager.deleteBackup(context)
                            }
                        } catch (_: Exception) {
                            SessionManager.clear()
                            SessionManager.deleteBackup(context)
                        }
                    }
                    onLoginResult(LoginResultData.Pending)
                }
                else -> {
                    onLoginResult(LoginResultData.Error)
                }
            }
        }
    }
}
