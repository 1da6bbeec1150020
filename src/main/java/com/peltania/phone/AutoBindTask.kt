/*
 * Calls bindInviter for the pending inviter and, on code 200, clears the pending inviter, builds
 * RewardData from the response data and shows it after a delay. Any exception is logged rather
 * than rethrown. finishBind runs in the finally block on every exit, including the early return
 * when data is absent.
 */
package com.peltania.phone

import android.util.Log
import com.peltania.phone.MainActivity.RewardData
import com.peltania.phone.session.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** 自动发起绑定请求。
 *
 *  无论成功与否，结束时都调用 [SessionManager.finishBind]；
 *  code==200 时还要 clearPendingInviterUid。 */
suspend fun MainActivity.runAutoBind(pending: String) {
    try {
        try {
            val resp = App.instance.echoApi.bindInviter(pending)
            val code = resp?.optInt("code")
            val msg = resp?.optString("msg")
            Log.d("PeltaNia", "bindInviter response code=$code msg=$msg")
            if (resp?.optInt("code") == 200) {
                // 仅 code==200 才消费 pending，
                // 避免失败时丢失再次自动绑定的机会
                SessionManager.clearPendingInviterUid()
                // A 200 response with no data object returns here with the pending inviter already
                // cleared and no reward shown, while finally still runs.
                val data = resp.optJSONObject("data") ?: return
                val r = RewardData(
                    inviterName = data.optString("inviter_name", ""),
                    myRewardDays = data.optInt("my_reward_days", 1),
                    inviterRewardDays = data.optInt("inviter_reward_days", 1),
                    milestoneHit = if (data.has("milestone_hit") && !data.isNull("milestone_hit")) {
                        data.optInt("milestone_hit")
                    } else null,
                    milestoneRewardDays = data.optInt("milestone_reward_days", 0)
                )
                // Cancellation during this wait throws an Exception subclass, which the inner
                // catch logs.
                delay(3000)
                withContext(Dispatchers.Main) {
                    // postShowReward adds another 100 ms, so showReward is set about 3.1 s after
                    // the response.
                    postShowReward(r)
                }
            }
        } catch (e: Exception) {
            Log.e("PeltaNia", "tryAutoBind error", e)
        }
    } finally {
        SessionManager.finishBind()
    }
}
