package com.peltania.phone.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peltania.phone.model.MovieLink
import com.peltania.phone.ui.theme.Card

/**
 * Passed where a LazyListScope builder lambda is expected; each call adds one Card per link to the
 * list.
 */
private class LinkListContent(
    private val links: List<MovieLink>,
    private val onTransfer115: (MovieLink) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Default content type of the lazy items DSL: every link shares the same (null) type
        val defaultContentType: (MovieLink) -> Any? = { null }
        // No key is given, so items are tracked by position; reordering links moves per-item state
        // to other links.
        lazyColumn.items(
            count = links.size,
            contentType = { index -> defaultContentType(links[index]) },
        ) { index ->
            val link = links[index]
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = Card)
            ) {
                LinkCardContent(link, onTransfer115)
            }
        }
    }

}
