/*
 * Runnable that passes the captured response body text to onResult.
 */
package com.peltania.phone

internal class OfflineTasksResponse(
    private val onResult: (String?) -> Unit,
    private val respBody: String,
) : () -> Unit {
    override fun invoke() {
        onResult(respBody)
    }
}
