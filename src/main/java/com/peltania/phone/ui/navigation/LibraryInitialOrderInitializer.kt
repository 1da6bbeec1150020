/*
 * Builds a fresh String state holder starting at "desc" on each call.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LibraryInitialOrderInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("desc")
}
