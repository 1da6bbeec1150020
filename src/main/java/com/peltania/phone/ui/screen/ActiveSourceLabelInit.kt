/*
 * Supplies a fresh Compose mutable state holding an empty string on each call.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ActiveSourceLabelInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
