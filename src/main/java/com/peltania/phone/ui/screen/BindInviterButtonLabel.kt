/*
 * Draws the text of the bind-inviter button, reading the shared loading flag on each recomposition
 * so the label changes while a bind request is in flight. It is invoked inside a RowScope, such as
 * a button's content slot.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class BindInviterButtonLabel(
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // While loading is true the label shows the wait text, otherwise the bind text, both white
        // and semibold.
        Text(
            text = if (loading.value) "请稍候..." else "绑定",
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
