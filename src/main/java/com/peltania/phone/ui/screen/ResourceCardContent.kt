/*
 * Draws the body of a resource card: the title, cut to two lines with an ellipsis, and below it an
 * optional muted line of metadata. The metadata line joins whichever of the year and size are
 * non-empty.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.model.ResourceItem
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary

@Composable
internal fun ResourceCardContent(item: ResourceItem) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
        Text(
            text = item.title,
            color = TextPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Empty strings are left out, so year "2019" with size "1.2 GB" gives "2019 · 1.2 GB",
        // while an empty size gives just "2019".
        val meta = buildList {
            if (item.year.isNotEmpty()) add(item.year)
            if (item.size.isNotEmpty()) add(item.size)
        }
        // With both fields empty nothing is drawn, so no padded blank line appears under the
        // title.
        if (meta.isNotEmpty()) {
            Text(
                text = meta.joinToString(" · "),
                color = TextMuted,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
