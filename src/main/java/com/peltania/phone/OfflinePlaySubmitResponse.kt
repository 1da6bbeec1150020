/*
 * Reports failure to onComplete using only the first 80 characters of submitResp as the message.
 */
package com.peltania.phone

private class OfflinePlaySubmitResponse(private val onComplete: (Boolean, String?, String?, String?) -> Unit, private val submitResp: String) :
    () -> Unit {
    override fun invoke() {
        onComplete(false, submitResp.take(80), null, null)
    }
}
