/*
 * Uses each movie's storageId as its lazy-grid item key.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.Movie

// 以电影的存储标识作为网格项的 key。
internal object MovieStorageIdKey : (Movie) -> Any {
    override fun invoke(movie: Movie): Any = movie.storageId
}
