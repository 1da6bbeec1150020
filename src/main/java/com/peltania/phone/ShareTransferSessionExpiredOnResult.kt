package com.peltania.phone

private class ShareTransferSessionExpiredOnResult(private val onResult: (Boolean, String?, String?, String?) -> Unit) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // Same order as the other expiry paths: broadcast the event, then report failure.
        com.peltania.phone.events.AppEvents.sessionExpired()
        onResult(false, "115会话过期，请重新登录", null, null)
    }
}
