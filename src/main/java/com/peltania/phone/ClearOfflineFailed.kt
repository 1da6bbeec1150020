/*
 * Reports a failed clear to onResult, passing the given error text unchanged.
 */
package com.peltania.phone

internal class ClearOfflineFailed(private val onResult: (Boolean, String) -> Unit, private val err: String) : () -> Unit {
    override fun invoke() = onResult(false, err)
}
