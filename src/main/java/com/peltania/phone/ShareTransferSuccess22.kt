/*
 * Reports a successful share transfer through onResult with a fixed message.
 */
package com.peltania.phone

import kotlin.jvm.internal.Ref

internal class ShareTransferSuccess22(
    private val onResult: (success: Boolean, message: String?, pickCode: String?, fileName: String?) -> Unit,
    private val pickCode: Ref.ObjectRef<String>,
    private val fileName: Ref.ObjectRef<String>,
) : () -> Unit {
    override fun invoke() {
        // The refs are read only when this runs, so writes made before the call are included. An
        // empty string becomes null.
        onResult(true, "转存成功", pickCode.element.ifEmpty { null }, fileName.element.ifEmpty { null })
    }
}
