/*
 * Same outcome as OfflineSessionExpired: the session-expired event fires first, then failure with
 * no info hash.
 */
package com.peltania.phone

import com.peltania.phone.events.AppEvents

internal class OfflineSessionExpiredNoUid(private val onResult: (Boolean, String, String?) -> Unit) : () -> Unit {
    override fun invoke() {
        AppEvents.sessionExpired()
        onResult(false, "115会话过期，请重新登录", null)
    }
}
