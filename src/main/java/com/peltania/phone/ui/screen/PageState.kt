package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableStateOf

internal object PageState : () -> androidx.compose.runtime.MutableState<Int> {
    /**
     * Each call makes a new state that starts at page 1.
     */
    override fun invoke(): androidx.compose.runtime.MutableState<Int> = mutableStateOf(1)
}
