/*
 * Route strings for navigation: each screen object holds its route pattern, and screens that take
 * arguments add a create method that fills the placeholders.
 */
package com.peltania.phone.ui.navigation

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Navigation routes - sealed class for type safety.
 */
sealed class Screen(val route: String) {
    // Auth
    object Login : Screen("login")
    object Pending : Screen("pending")

    // Main
    object Main : Screen("main")

    // Detail
    object Detail : Screen("detail/{movieId}") {
        fun create(movieId: String) = "detail/$movieId"
    }

    object ResourceDetail : Screen("resource_detail/{sourceName}/{itemJson}") {
        /**
         * Only itemJson is URL-encoded with UTF-8; sourceName goes in unchanged.
         */
        @Throws(UnsupportedEncodingException::class)
        fun create(sourceName: String, itemJson: String): String = "resource_detail/$sourceName/${URLEncoder.encode(itemJson, "UTF-8")}"
    }

    // Series
    object Series : Screen("series")
    object SeriesDetail : Screen("series_detail/{seriesName}") {
        /**
         * The name is URL-encoded with UTF-8 so that spaces or slashes stay inside the single
         * seriesName segment.
         */
        fun create(name: String) = "series_detail/${URLEncoder.encode(name, "UTF-8")}"
    }

    // Library
    object Library : Screen("library")

    // Search
    object Search : Screen("search")

    // Profile
    object Profile : Screen("profile")
}
