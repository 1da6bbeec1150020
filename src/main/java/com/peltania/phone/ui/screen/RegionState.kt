package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableStateOf

internal object RegionState : () -> androidx.compose.runtime.MutableState<String> {
    /**
     * Each call makes a new state that starts as an empty string.
     */
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
