/*
 * Reports a failed share transfer with null pickCode and null fileName.
 */
package com.peltania.phone

internal class ShareTransferFailureException(
    private val onResult: (success: Boolean, message: String?, pickCode: String?, fileName: String?) -> Unit,
    private val e: Exception,
) : () -> Unit {
    override fun invoke() {
        // The message is a fixed prefix plus at most the first 40 characters of e.message; a null
        // message is shown as "null".
        onResult(false, "转存失败: ${e.message?.take(40)}", null, null)
    }
}
