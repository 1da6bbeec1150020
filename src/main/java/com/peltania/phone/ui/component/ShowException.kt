/*
 * Writes the exception's message, or a fallback text when it is null, into Compose state and ends
 * loading.
 */
package com.peltania.phone.ui.component

import androidx.compose.runtime.MutableState

/**
 * 展示115目录加载异常提示
 */
internal fun showException(
    error: Exception,
    errorMsg: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    errorMsg.value = error.message ?: "加载失败"
    isLoading.value = false
}
