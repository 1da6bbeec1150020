/*
 * Reports a rejected submission, passing the server error text with no info hash.
 */
package com.peltania.phone

internal class OfflineSubmitError(private val onResult: (Boolean, String, String?) -> Unit, private val err: String) : () -> Unit {
    override fun invoke() = onResult(false, err, null)
}
