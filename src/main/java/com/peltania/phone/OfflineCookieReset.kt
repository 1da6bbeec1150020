/*
 * Clears stored cookies through NativeBridge, then raises the session-expired event. It calls no
 * result callback.
 */
package com.peltania.phone

import com.peltania.phone.events.AppEvents

internal class OfflineCookieReset : () -> Unit {
    override fun invoke() {
        NativeBridge.invalidateCookies()
        AppEvents.sessionExpired()
    }
}
