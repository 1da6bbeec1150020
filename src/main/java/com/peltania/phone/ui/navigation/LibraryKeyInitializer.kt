/*
 * Builds a fresh Int state holder starting at 0 on each call.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LibraryKeyInitializer : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
