/*
 * Draws the cancel button label in a caller-supplied gray at 14sp, inside a RowScope such as a
 * button's content slot.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class CancelButtonLabel(
    private val textGray: Color,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = "取消",
            color = textGray,
            fontSize = 14.sp,
        )
    }
}
