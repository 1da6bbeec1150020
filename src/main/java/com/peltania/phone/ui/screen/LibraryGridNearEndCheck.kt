/*
 * Tells whether a lazy grid is showing an item within six of its last one.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.grid.LazyGridState

class LibraryGridNearEndCheck(private val gridState: LazyGridState) : () -> Boolean {
    override fun invoke(): Boolean {
        val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        val total = gridState.layoutInfo.totalItemsCount
        // With 40 items this is true once index 34 is visible; an empty grid gives false even
        // though lastVisible falls back to 0.
        return lastVisible >= total - 6 && total > 0
    }
}
