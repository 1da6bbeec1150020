/*
 * Each call builds a new int state seeded with cachedScrollIndex as read at that moment; later
 * changes aren't tracked.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object SavedScrollIndexState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(cachedScrollIndex)
}
