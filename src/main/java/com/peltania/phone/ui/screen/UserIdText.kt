/*
 * Shows the user's UID as a padded, semibold line of text in the given dark color. The value is
 * fixed when the instance is built.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class UserIdText(
    private val uid: String,
    private val textDark: Color,
) {
    @Composable
    operator fun invoke() {
        // The text is "用户ID: " followed by the UID, with 12dp horizontal and 10dp vertical
        // padding.
        Text(
            text = "用户ID: $uid",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            color = textDark,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
