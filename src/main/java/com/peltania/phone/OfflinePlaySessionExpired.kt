/*
 * Raises the app-wide session-expired event first, then reports failure to onComplete with a fixed
 * message and null extras.
 */
package com.peltania.phone

import com.peltania.phone.events.AppEvents

private class OfflinePlaySessionExpired(private val onComplete: (Boolean, String?, String?, String?) -> Unit) :
    () -> Unit {
    override fun invoke() {
        AppEvents.sessionExpired()
        onComplete(false, "115会话过期，请重新登录", null, null)
    }
}
