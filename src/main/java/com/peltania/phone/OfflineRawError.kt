/*
 * Reports failure using the first 80 characters of the raw response body as the message.
 */
package com.peltania.phone

internal class OfflineRawError(private val onResult: (Boolean, String, String?) -> Unit, private val respBody: String) : () -> Unit {
    override fun invoke() = onResult(false, respBody.take(80), null)
}
