package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableIntStateOf

internal object SavedScrollIndexState : () -> androidx.compose.runtime.MutableIntState {
    /**
     * Reads cachedScrollIndex when called, not when the object loads.
     */
    override fun invoke(): androidx.compose.runtime.MutableIntState = mutableIntStateOf(cachedScrollIndex)
}
