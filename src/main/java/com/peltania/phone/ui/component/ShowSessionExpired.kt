/*
 * Sets the same session-expired prompt as showLoadError's first branch and ends loading.
 */
package com.peltania.phone.ui.component

import androidx.compose.runtime.MutableState

/**
 * 展示115会话过期提示
 */
internal fun showSessionExpired(
    errorMsg: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    errorMsg.value = "115会话过期，请重新登录"
    isLoading.value = false
}
