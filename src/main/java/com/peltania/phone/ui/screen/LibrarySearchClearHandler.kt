/*
 * Empties both the typed search text and the active search keyword; paging needs an empty keyword.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

class LibrarySearchClearHandler(private val searchText: MutableState<String>, private val searchKeyword: MutableState<String>) : () -> Unit {
    override fun invoke() { setLibrarySearchText(searchText, ""); setLibrarySearchKeyword(searchKeyword, "") }
}
