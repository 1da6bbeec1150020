/*
 * Reports failure to onComplete with a fixed prefix plus at most the first 60 characters of the
 * exception message.
 */
package com.peltania.phone

private class OfflinePlaySubmitFailed(private val onComplete: (Boolean, String?, String?, String?) -> Unit, private val e: Exception) :
    () -> Unit {
    override fun invoke() {
        onComplete(false, "提交失败: " + (e.message?.take(60)), null, null)
    }
}
