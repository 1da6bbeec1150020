/*
 * Holds one listed resource and its source; detailParams and year default to empty.
 */
package com.peltania.phone.model

data class ResourceItem(
    val id: String,
    val title: String,
    val size: String,
    val source: String,
    val sourceLabel: String,
    val link: String,
    val detailParams: Map<String, String> = emptyMap(),
    val year: String = ""
)
