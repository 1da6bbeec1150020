/*
 * Renders the invite-friends label as 13sp text in the passed color, at default weight unlike the
 * semibold bind label, and only inside a RowScope.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Label of the invite friends button
@Composable
internal fun RowScope.InviteFriendsLabel(greenButton: Color) {
    Text("邀请好友", color = greenButton, fontSize = 13.sp)
}
