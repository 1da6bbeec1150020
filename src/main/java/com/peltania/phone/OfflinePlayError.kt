/*
 * Reports failure to onComplete, passing err as the message and null for both extras.
 */
package com.peltania.phone

private class OfflinePlayError(private val onComplete: (Boolean, String?, String?, String?) -> Unit, private val err: String) :
    () -> Unit {
    override fun invoke() {
        onComplete(false, err, null, null)
    }
}
