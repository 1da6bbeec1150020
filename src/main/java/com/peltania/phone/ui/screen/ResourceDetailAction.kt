/*
 * Click handler that packs an item into a JSON string and passes it, with the item's source label,
 * to the detail callback.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceItem
import org.json.JSONObject

internal class ResourceDetailAction(
    private val onResourceDetail: (String, String) -> Unit,
    private val item: ResourceItem,
) : () -> Unit {
    override fun invoke() {
        val json = JSONObject().apply {
            put("id", item.id)
            put("title", item.title)
            put("size", item.size)
            put("source", item.source)
            put("sourceLabel", item.sourceLabel)
            put("link", item.link)
            // 详情参数
            for ((key, value) in item.detailParams) {
                // Added after the fixed fields, so a detail key such as title replaces the item's
                // own value in the JSON.
                put(key, value)
            }
        }
        onResourceDetail(item.sourceLabel, json.toString())
    }
}
