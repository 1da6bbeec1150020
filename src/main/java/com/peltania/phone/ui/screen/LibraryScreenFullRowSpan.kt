/*
 * Span lambda that makes a lazy-grid item cover three columns.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal val LibraryScreenFullRowSpan: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(3) }
