/*
 * Launches a coroutine in scope that animates gridState to item 0; invoke returns at once, and
 * cancelling scope stops the scroll.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToFirstItemAction(private val scope: CoroutineScope, private val gridState: LazyGridState) : () -> Unit {
    override fun invoke() {
        scope.launch { gridState.animateScrollToItem(0) }
    }
}
