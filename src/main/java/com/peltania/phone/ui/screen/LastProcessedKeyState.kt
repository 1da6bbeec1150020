/*
 * Each call builds a new primitive Compose int state starting at -1, avoiding boxing.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object LastProcessedKeyState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(-1)
}
