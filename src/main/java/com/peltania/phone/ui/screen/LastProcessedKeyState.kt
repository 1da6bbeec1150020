package com.peltania.phone.ui.screen

import androidx.compose.runtime.mutableIntStateOf

internal object LastProcessedKeyState : () -> androidx.compose.runtime.MutableIntState {
    /**
     * Each call makes a new state that starts at -1.
     */
    override fun invoke(): androidx.compose.runtime.MutableIntState = mutableIntStateOf(-1)
}
