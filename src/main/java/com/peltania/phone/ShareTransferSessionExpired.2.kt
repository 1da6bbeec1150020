package com.peltania.phone

import com.peltania.phone.events.AppEvents

internal class ShareTransferSessionExpired(
    private val onResult: (success: Boolean, message: String?, pickCode: String?, fileName: String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The session-expired event fires before the caller receives the failure result.
        AppEvents.sessionExpired()
        onResult(false, "115会话过期，请重新登录", null, null)
    }
}
