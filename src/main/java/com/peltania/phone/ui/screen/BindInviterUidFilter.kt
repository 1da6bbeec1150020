/*
 * Handles text changes in the UID field, keeping digits only and ignoring edits while binding.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

internal class BindInviterUidFilter(
    private val loading: MutableState<Boolean>,
    private val inputUid: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        if (!loading.value) {
            // Every non-digit character is dropped, so "12a 3" becomes "123".
            inputUid.value = text.filter { ch -> ch.isDigit() }
        }
    }
}
