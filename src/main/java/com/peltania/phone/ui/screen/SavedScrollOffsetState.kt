package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableIntStateOf

internal object SavedScrollOffsetState : () -> androidx.compose.runtime.MutableIntState {
    /**
     * Reads cachedScrollOffset when called, not when the object loads.
     */
    override fun invoke(): androidx.compose.runtime.MutableIntState = mutableIntStateOf(cachedScrollOffset)
}
