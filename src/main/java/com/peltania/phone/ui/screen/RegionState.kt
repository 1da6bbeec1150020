/*
 * Each call builds a new, independent Compose String state starting with an empty string.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RegionState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
