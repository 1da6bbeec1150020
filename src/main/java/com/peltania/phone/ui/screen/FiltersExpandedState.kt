/*
 * Each call builds a new Compose Boolean state starting at false; calls share nothing.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FiltersExpandedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
