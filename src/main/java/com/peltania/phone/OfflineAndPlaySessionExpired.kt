/*
 * Raises the app-wide session-expired event, then reports failure with a fixed message and null
 * for both trailing values.
 */
package com.peltania.phone

import com.peltania.phone.events.AppEvents

internal class OfflineAndPlaySessionExpired(private val onComplete: (Boolean, String, String?, String?) -> Unit) : () -> Unit {
    override fun invoke() {
        AppEvents.sessionExpired()
        onComplete(false, "115会话过期，请重新登录", null, null)
    }
}
