/*
 * Reports failure. A message containing "html" becomes the fixed session-expired text; otherwise
 * the message is a prefix plus the first 60 characters.
 */
package com.peltania.phone

internal class OfflineFailure(private val onResult: (Boolean, String, String?) -> Unit, private val msg: String) : () -> Unit {
    override fun invoke() = onResult(false, if (msg.contains("html")) "115会话过期，请重新登录" else "提交失败: ${msg.take(60)}", null)
}
