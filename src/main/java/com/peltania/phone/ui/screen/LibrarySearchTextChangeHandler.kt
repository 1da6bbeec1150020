/*
 * Text-field change callback that copies each new value into the search text state.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

class LibrarySearchTextChangeHandler(private val searchText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { setLibrarySearchText(searchText, text) }
}
