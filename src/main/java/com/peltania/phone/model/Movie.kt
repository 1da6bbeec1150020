/*
 * Models a catalog movie parsed from a JSONObject. fromJson fills each field from a primary key or
 * an alternate key, and builds a poster URL when the JSON supplies only a file name.
 * posterThumbUrl then rewrites that URL into a thumbnail WebP path. qualityTag reduces a labels
 * string to a display quality tag and a Dolby tag.
 */
package com.peltania.phone.model

import com.peltania.phone.shield.EchoShield
import org.json.JSONObject

data class Movie(
    val storageId: String,
    val title: String,
    val year: String,
    val type: String,
    val score: String,
    val posterFile: String,
    val labels: String,
    val posterImageUrl: String,
    val description: String = "",
    val collectionId: Int = 0,
    val collectionName: String = "",
    val region: String = "",
    val genre: String = "",
    val director: String = "",
    val actors: String = ""
) {
    /** Poster URL that respects server-side thumbnails */
    val posterThumbUrl: String get() {
        // Empty URLs and URLs that already contain /thumb/ are returned unchanged, so the rewrite
        // is never applied twice. For example, .../movie_posters/a.JPG?v=2 becomes
        // .../movie_posters/thumb/a.webp, because the regex also drops the query. A URL without
        // /movie_posters/ only has its extension changed.
        if (posterImageUrl.isEmpty() || posterImageUrl.contains("/thumb/")) return posterImageUrl
        // Convert /movie_posters/ path to thumb WebP (jpg/jpeg/png → webp, already webp → same)
        return posterImageUrl
            .replace("/movie_posters/", "/movie_posters/thumb/")
            .replace(Regex("\\.(jpg|jpeg|png)(\\?.*)?$", RegexOption.IGNORE_CASE), ".webp")
    }

    companion object {
        /** Resolution/format tags extracted from labels.
         *  Returns Pair(quality, dolby). */
        fun qualityTag(labels: String): Pair<String, String> {
            // Uppercasing makes the Latin tags match regardless of case; the Chinese terms are
            // unaffected.
            val u = labels.uppercase()
            val dolby = when {
                u.contains("DOLBY") || u.contains("DV") || u.contains("杜比") -> "杜比"
                else -> ""
            }
            // The first matching branch wins, so "4K HDR" is tested before plain "4K". A label
            // that contains both 4K and 1080P reports 4K. For example, "Remux 1080p" yields
            // "remux".
            val quality = when {
                u.contains("蓝光原盘") || u.contains("BDISO") || u.contains("原盘") -> "蓝光原盘"
                u.contains("4K HDR") -> "4K HDR"
                u.contains("4K WEB") -> "4K WEB"
                u.contains("4K") || u.contains("2160P") || u.contains("UHD") -> "4K"
                u.contains("REMUX") -> "remux"
                u.contains("1080P") -> "1080P"
                u.contains("720P") -> "720P"
                else -> ""
            }
            return Pair(quality, dolby)
        }

        fun fromJson(o: JSONObject): Movie {
            val posterFile = o.optString("poster_file", "")
            var buildPosterUrl = o.optString("poster_url", "")
            // A non-empty poster_url always wins; a URL is built only when it is empty and
            // poster_file is present.
            if (buildPosterUrl.isEmpty() && posterFile.isNotEmpty()) {
                // Poster base URL comes from the shield's string table
                val base = try {
                    // If the lookup throws, the base is empty and the URL is just the bare file
                    // name.
                    EchoShield.getString(17)
                } catch (e: Exception) { "" }
                buildPosterUrl = "${base ?: ""}$posterFile"
            }
            // Each nested opt call prefers the first key and falls back to the alternate one, so
            // either JSON naming is accepted.
            return Movie(
                storageId = o.optString("storage_id", o.optString("id", "")),
                title = o.optString("title", ""),
                year = o.optString("year", ""),
                type = o.optString("type", ""),
                score = o.optString("score", o.optString("douban_score", "")),
                posterFile = posterFile,
                labels = o.optString("cached_labels", o.optString("label", "")),
                posterImageUrl = buildPosterUrl,
                description = o.optString("description", ""),
                collectionId = o.optInt("collection_id", o.optInt("collectionId", 0)),
                collectionName = o.optString("collection_name", o.optString("collectionName", "")),
                region = o.optString("region", o.optString("area", "")),
                genre = o.optString("genre", o.optString("sub_types", "")),
                director = o.optString("director", ""),
                actors = o.optString("actors", "")
            )
        }
    }
}
