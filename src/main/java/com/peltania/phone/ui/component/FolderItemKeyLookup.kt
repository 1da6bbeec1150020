/*
 * Maps a list index to the caller's key for the FolderItem at that index.
 */
package com.peltania.phone.ui.component

internal class FolderItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<FolderItem>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
