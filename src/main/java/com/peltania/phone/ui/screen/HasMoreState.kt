package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableStateOf

internal object HasMoreState : () -> androidx.compose.runtime.MutableState<Boolean> {
    /**
     * Each call makes a new state that starts true.
     */
    override fun invoke(): androidx.compose.runtime.MutableState<Boolean> = mutableStateOf(true)
}
