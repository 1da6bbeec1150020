/*
 * Reports failure to onResult with a fixed message and null for both other values.
 */
package com.peltania.phone

private class ShareTransferUnparsed(private val onResult: (Boolean, String?, String?, String?) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onResult(false, "无法解析115分享链接", null, null)
    }
}
