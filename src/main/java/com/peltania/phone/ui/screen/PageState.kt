/*
 * Each call builds a new, separate Compose Int state starting at 1.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PageState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(1)
}
