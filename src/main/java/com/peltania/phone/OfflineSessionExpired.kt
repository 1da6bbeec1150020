/*
 * Raises the session-expired event before reporting failure with a fixed message and no info hash.
 */
package com.peltania.phone

import com.peltania.phone.events.AppEvents

internal class OfflineSessionExpired(private val onResult: (Boolean, String, String?) -> Unit) : () -> Unit {
    override fun invoke() {
        AppEvents.sessionExpired()
        onResult(false, "115会话过期，请重新登录", null)
    }
}
