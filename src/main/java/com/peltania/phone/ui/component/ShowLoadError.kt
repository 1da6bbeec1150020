/*
 * Turns an API error code and message into one of two prompts, then ends loading.
 */
package com.peltania.phone.ui.component

import androidx.compose.runtime.MutableState

/**
 * 展示115接口异常或会话过期提示
 */
internal fun showLoadError(
    errCode: String,
    message: String,
    errorMsg: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    // Code "990001", or a message containing lowercase "login" (case-sensitive), selects the
    // session-expired prompt.
    errorMsg.value = if (errCode == "990001" || message.contains("login")) {
        "115会话过期，请重新登录"
    } else {
        "115接口异常，请重新登录试试"
    }
    isLoading.value = false
}
