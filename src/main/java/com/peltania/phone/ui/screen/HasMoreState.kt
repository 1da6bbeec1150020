/*
 * Each call builds a new Compose Boolean state starting at true, unlike the false-based flags.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HasMoreState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
