/*
 * Keyboard action callback that passes the typed text and keyword states to libraryDoSearch, as
 * LibrarySearchClickHandler does on click.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

class LibrarySearchActionHandler(
    private val searchText: MutableState<String>,
    private val searchKeyword: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) { libraryDoSearch(searchText, searchKeyword) }
}
