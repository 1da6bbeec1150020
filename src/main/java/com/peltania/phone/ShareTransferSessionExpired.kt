/*
 * Raises the app-wide session-expired event first, then reports failure to onResult with a fixed
 * message and null extras.
 */
package com.peltania.phone

import com.peltania.phone.events.AppEvents

internal class ShareTransferSessionExpired(private val onResult: (Boolean, String?, String?, String?) -> Unit) :
    () -> Unit {
    override fun invoke() {
        AppEvents.sessionExpired()
        onResult(false, "115会话过期，请重新登录", null, null)
    }
}
