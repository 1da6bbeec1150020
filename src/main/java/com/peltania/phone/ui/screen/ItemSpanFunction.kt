/*
 * Adapts a span lambda that takes an item into the index-based form used by lazy-grid span
 * callbacks. The receiver scope is forwarded unchanged.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.peltania.phone.model.Movie

/** 按索引取出列表项并计算它在网格中的跨度。 */
class ItemSpanFunction(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Movie>,

) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    /**
     * The receiver of the extension function type is the first invoke parameter, so span is called
     * with scope first and then the item.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
