package com.peltania.phone.ui.screen

import com.peltania.phone.model.Movie

/** 电影卡片的点击动作，携带被点击的电影。 */
internal class MovieClickAction(private val onMovieClick: (String) -> Unit, private val movie: Movie) : () -> Unit {
    // 把电影的存储标识交给 onMovieClick。
    override fun invoke() = onMovieClick(movie.storageId)
}
