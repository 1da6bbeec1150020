/*
 * Runnable that reports a failed share transfer with err as the message and null pickCode and
 * fileName.
 */
package com.peltania.phone

internal class ShareTransferFailureMessage3(
    private val onResult: (success: Boolean, message: String?, pickCode: String?, fileName: String?) -> Unit,
    private val err: String,
) : () -> Unit {
    override fun invoke() {
        onResult(false, err, null, null)
    }
}
