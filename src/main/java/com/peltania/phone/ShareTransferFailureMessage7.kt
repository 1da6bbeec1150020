/*
 * Runnable that calls onResult with false, the err text, and null pickCode and fileName.
 */
package com.peltania.phone

internal class ShareTransferFailureMessage7(
    private val onResult: (success: Boolean, message: String?, pickCode: String?, fileName: String?) -> Unit,
    private val err: String,
) : () -> Unit {
    override fun invoke() {
        onResult(false, err, null, null)
    }
}
