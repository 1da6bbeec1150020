/*
 * Holds a resource link's details; locked defaults to false.
 */
package com.peltania.phone.model

data class ResourceDetailItem(
    val name: String,
    val link: String,
    val type: String,
    val size: String,
    val description: String,
    val locked: Boolean = false
)
