/*
 * Builds a fresh String state holder starting at "time" on each call.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LibraryInitialSortInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("time")
}
