/*
 * Represents a library row as either one wrapped movie or a named collection with its movie ids.
 */
package com.peltania.phone.model

/** 库页面列表项：影片或合集 */
sealed class LibraryItem {
    data class MovieItem(val movie: Movie) : LibraryItem()
    data class CollectionItem(
        val id: Int,
        val name: String,
        val posterUrl: String,
        val movieIds: List<String>,
        val movieCount: Int
    ) : LibraryItem()
}
