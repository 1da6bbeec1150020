/*
 * Reports a failed folder creation, passing the given error text unchanged.
 */
package com.peltania.phone

internal class CreateFolderFailed(private val onResult: (Boolean, String) -> Unit, private val err: String) : () -> Unit {
    override fun invoke() = onResult(false, err)
}
