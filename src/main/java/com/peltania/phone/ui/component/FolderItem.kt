/*
 * Holds a folder's cid and display name, compared by value.
 */
package com.peltania.phone.ui.component

data class FolderItem(val cid: String, val name: String)
