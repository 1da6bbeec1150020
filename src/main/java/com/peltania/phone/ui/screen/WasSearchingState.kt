package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableStateOf

internal object WasSearchingState : () -> androidx.compose.runtime.MutableState<Boolean> {
    /**
     * Each call makes a new state that starts false.
     */
    override fun invoke(): androidx.compose.runtime.MutableState<Boolean> = mutableStateOf(false)
}
