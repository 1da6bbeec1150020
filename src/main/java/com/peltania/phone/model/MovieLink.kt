/*
 * Models one download or share link, parsed from JSON with defaults for missing keys, with derived
 * type flags and a size read from the label.
 */
package com.peltania.phone.model

import org.json.JSONObject

data class MovieLink(
    val id: Int,
    val label: String,      // e.g. "4K HDR [56.54G]"
    val link: String,
    val type: String,       // e.g. "ed2k" / "magnet" / "115_share"
    val shareCode: String,
    val receiveCode: String,
    val locked: Boolean = false
) {
    val is115: Boolean get() = type == "115_share"
    val isCloud: Boolean get() = type == "magnet" || type == "ed2k"
    /**
     * Takes the last bracketed number with a G or M suffix. "4K [1.2G] [56.54G]" gives "56.54G"; a
     * label with no match gives an empty string.
     */
    val size: String get() = Regex("""\[(\d+\.?\d*\s*[GM])\]""")
        .findAll(label).lastOrNull()?.groupValues?.getOrNull(1) ?: ""

    companion object {
        fun fromJson(o: JSONObject) = MovieLink(
            id = o.optInt("id", 0),
            label = o.optString("label", ""),
            link = o.optString("link", ""),
            type = o.optString("type", "unknown"),
            shareCode = o.optString("share_code", ""),
            receiveCode = o.optString("receive_code", ""),
            locked = o.optBoolean("locked", false)
        )
    }
}
