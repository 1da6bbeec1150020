/*
 * Reports failure to onResult with a fixed timeout message and null for both extras.
 */
package com.peltania.phone

private class ShareTransferCopyTimeout(private val onResult: (Boolean, String?, String?, String?) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onResult(false, "转存超时，文件未在临时文件夹中出现", null, null)
    }
}
