/*
 * Wraps one composable lambda for a button row that draws a fixed label in the supplied green,
 * with semi-bold weight.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * 退出确认对话框中“确认退出”按钮的文字内容。
 */
internal class LogoutConfirmButtonText(
    private val greenButton: Color
) {
    /**
     * Created once per instance; the color cannot change after construction.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text("确认退出", color = greenButton, fontWeight = FontWeight.SemiBold)
    }
}
