package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

// Show WeChat QR dialog
internal fun showWechatQrAction(showWechatQr: MutableState<Boolean>): () -> Unit = {
    showWechatQr.value = true
}
