/*
 * Records one transfer with its title, poster URLs, metadata, pick code, file name and timestamp,
 * and converts it to and from a JSON string. toJson writes every constructor field under a key
 * named after the field, and fromJson reads those same keys back. A string produced by toJson
 * therefore parses back to an equal entry.
 */
package com.peltania.phone.model

import java.util.UUID
import org.json.JSONObject

data class TransferHistoryEntry(
    val id: String,
    val title: String,
    val posterThumbUrl: String,
    val posterImageUrl: String,
    val year: String,
    val score: String,
    val labels: String,
    val pickCode: String,
    val fileName: String,
    val timestamp: Long
) {
    // Prefers the thumbnail and falls back to the full image when it is empty
    val posterUrl: String
        get() = if (posterThumbUrl.isNotEmpty()) posterThumbUrl else posterImageUrl

    companion object {
        /**
         * Returns a compact JSON string; the derived posterUrl is not stored.
         */
        fun toJson(entry: TransferHistoryEntry): String {
            val obj = JSONObject()
            obj.put("id", entry.id)
            obj.put("title", entry.title)
            obj.put("posterThumbUrl", entry.posterThumbUrl)
            obj.put("posterImageUrl", entry.posterImageUrl)
            obj.put("year", entry.year)
            obj.put("score", entry.score)
            obj.put("labels", entry.labels)
            obj.put("pickCode", entry.pickCode)
            obj.put("fileName", entry.fileName)
            obj.put("timestamp", entry.timestamp)
            return obj.toString()
        }

        /**
         * Throws JSONException if the text is not a JSON object; absent string fields become empty
         * and timestamp becomes 0.
         */
        fun fromJson(json: String): TransferHistoryEntry {
            val obj = JSONObject(json)
            return TransferHistoryEntry(
                id = obj.optString("id", UUID.randomUUID().toString()),
                title = obj.optString("title", ""),
                posterThumbUrl = obj.optString("posterThumbUrl", ""),
                posterImageUrl = obj.optString("posterImageUrl", ""),
                year = obj.optString("year", ""),
                score = obj.optString("score", ""),
                labels = obj.optString("labels", ""),
                pickCode = obj.optString("pickCode", ""),
                fileName = obj.optString("fileName", ""),
                timestamp = obj.optLong("timestamp", 0L)
            )
        }
    }
}
