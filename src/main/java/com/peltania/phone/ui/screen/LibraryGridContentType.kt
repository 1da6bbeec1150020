/*
 * Maps a grid index to a content type by applying contentType to items[index]; indices outside
 * items throw.
 */
package com.peltania.phone.ui.screen

internal class LibraryGridContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
