/*
 * Turns a transfer result into toast state: a fixed text on success, otherwise a fixed prefix
 * followed by the failure message.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

internal class ToastTransferCallback(
    private val toastMessage: MutableState<String>,
    private val toastSuccess: MutableState<Boolean>
) : (Boolean, String, String?) -> Unit {
    override fun invoke(success: Boolean, message: String, rawResponse: String?) {
        toastMessage.value = if (success) "二次转存成功" else "重试失败: $message"
        // Stores the same success value that chose the text.
        toastSuccess.value = success
    }
}
