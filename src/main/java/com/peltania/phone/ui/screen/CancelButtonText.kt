/*
 * Wraps a single composable lambda for a button row that draws one fixed label in the gray color
 * given at construction.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 退出确认对话框中“取消”按钮的文字内容。
 */
internal class CancelButtonText(
    private val textGray: Color
) {
    /**
     * Built once per instance, so the same lambda object is reused each time it is read.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text("取消", color = textGray)
    }
}
