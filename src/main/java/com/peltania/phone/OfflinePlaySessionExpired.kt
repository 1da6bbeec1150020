package com.peltania.phone

private class OfflinePlaySessionExpired(private val onComplete: (Boolean, String?, String?, String?) -> Unit) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // Fires the app-wide expiry event before reporting the failure to the caller.
        com.peltania.phone.events.AppEvents.sessionExpired()
        onComplete(false, "115会话过期，请重新登录", null, null)
    }
}
