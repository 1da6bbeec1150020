/*
 * Renders the top item of the resource detail list. It emits, in order, the folder picker bar, a
 * 12dp spacer, a member notice when there is one, and a text with the number of links in details.
 * Because memberMsg.value and details.value are read inside this composable, a change to either
 * state recomposes the item, so the notice and the count follow the current values.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.ui.component.FolderSelectorBar
import com.peltania.phone.ui.component.FolderSelectorState
import com.peltania.phone.ui.theme.Danger
import com.peltania.phone.ui.theme.TextMuted

// Header item: folder picker, member notice when present, and the link count
@Suppress("unused")
@Composable
internal fun LazyItemScope.ResourceDetailHeaderItem(
    folderState: FolderSelectorState,
    memberMsg: MutableState<String>,
    details: MutableState<List<ResourceDetailItem>>,
) {
    // The notice and its trailing 12dp spacer are emitted only when memberMsg is non-empty. With
    // an empty message, the count text comes straight after the picker's spacer.
    FolderSelectorBar(folderState); Spacer(modifier = Modifier.height(12.dp)); if (memberMsg.value.isNotEmpty()) {
                            // The notice has a dark fill and a red 1dp border, and shows the
                            // memberMsg text.
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                color = Color(0xFF1A0000),
                                border = BorderStroke(1.dp, Danger)
                            ) { Text(memberMsg.value, color = Danger, fontSize = 13.sp, modifier = Modifier.padding(12.dp)) }
                            // The count is details.value.size, so an empty list shows zero. The
                            // text carries 8dp of bottom padding.
                            Spacer(modifier = Modifier.height(12.dp)) }; Text(
            text = "\u5171 ${details.value.size} \u6761\u94fe\u63a5",
            color = TextMuted,
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )
}
