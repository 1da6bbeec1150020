package com.peltania.phone

internal class ShareTransferSessionExpired(private val onResult: (Boolean, String?, String?, String?) -> Unit) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // The expiry event goes out first, then the caller gets the failure.
        com.peltania.phone.events.AppEvents.sessionExpired()
        onResult(false, "115会话过期，请重新登录", null, null)
    }
}
