/*
 * Renders the bind button's label as semibold 13sp text in the caller's color; the RowScope
 * receiver means it can only be called inside a Row.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label of the bind button
@Composable
internal fun RowScope.BindLabel(greenButton: Color) {
    Text("绑定", color = greenButton, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}
