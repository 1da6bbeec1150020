/*
 * Reports a created folder, passing its new cid as the message string.
 */
package com.peltania.phone

internal class CreateFolderSuccess(private val onResult: (Boolean, String) -> Unit, private val cid: String) : () -> Unit {
    override fun invoke() = onResult(true, cid)
}
