/*
 * Holds a series name, poster URL and movie count, built from a JSON object with snake_case keys.
 */
package com.peltania.phone.model

import org.json.JSONObject

data class Series(
    val seriesName: String,
    val posterUrl: String,
    val movieCount: Int
) {
    companion object {
        /**
         * Missing keys become empty strings or zero.
         */
        fun fromJson(o: JSONObject) = Series(
            seriesName = o.optString("series_name", ""),
            posterUrl = o.optString("poster_url", ""),
            movieCount = o.optInt("movie_count", 0)
        )
    }
}
