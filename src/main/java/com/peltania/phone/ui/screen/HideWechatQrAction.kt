/*
 * Hides the WeChat QR view by clearing its shared visibility flag.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

internal class HideWechatQrAction(
    private val showWechatQr: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showWechatQr.value = false
    }
}
