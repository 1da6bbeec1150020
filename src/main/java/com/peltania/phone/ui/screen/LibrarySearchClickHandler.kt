/*
 * Click callback that passes the text and keyword states to libraryDoSearch, as the keyboard
 * action handler does.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

class LibrarySearchClickHandler(private val searchText: MutableState<String>, private val searchKeyword: MutableState<String>) : () -> Unit {
    override fun invoke() { libraryDoSearch(searchText, searchKeyword) }
}
