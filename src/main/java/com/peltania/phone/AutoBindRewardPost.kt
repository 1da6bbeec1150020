/*
 * Assigns showReward on the main looper after 100 ms and returns whether the post was queued.
 */
package com.peltania.phone

import android.os.Handler
import android.os.Looper
import com.peltania.phone.MainActivity.RewardData

fun MainActivity.postShowReward(reward: RewardData): Boolean {
    return Handler(Looper.getMainLooper()).postDelayed({ showReward = reward }, 100)
}
