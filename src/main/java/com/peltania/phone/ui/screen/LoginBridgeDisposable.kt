/*
 * Compose disposable that detaches the login callback from the native bridge when its effect is
 * disposed.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.peltania.phone.NativeBridge

internal class LoginBridgeDisposable(private val bridge: NativeBridge) : DisposableEffectResult {
    override fun dispose() {
        bridge.loginCallback = null
    }
}
