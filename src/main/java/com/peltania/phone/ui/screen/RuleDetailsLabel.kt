/*
 * Renders the rule-details label as 13sp text in the given color at default weight, for placement
 * inside a Row through the RowScope receiver.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Label of the rule details button
@Composable
internal fun RowScope.RuleDetailsLabel(greenButton: Color) {
    Text("规则详情", color = greenButton, fontSize = 13.sp)
}
