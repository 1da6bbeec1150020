/*
 * Reports failure to onResult with rcvErr as the message and null for both other values.
 */
package com.peltania.phone

private class ShareTransferReceiveError(
    private val onResult: (Boolean, String?, String?, String?) -> Unit,
    private val rcvErr: String
) : () -> Unit {
    override fun invoke() {
        onResult(false, rcvErr, null, null)
    }
}
