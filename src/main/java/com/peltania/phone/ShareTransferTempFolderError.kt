/*
 * Reports failure to onResult with a fixed prefix and tempErr's value read at call time, where a
 * null value appears as the text null.
 */
package com.peltania.phone

import kotlin.jvm.internal.Ref

private class ShareTransferTempFolderError(
    private val onResult: (Boolean, String?, String?, String?) -> Unit,
    private val tempErr: Ref.ObjectRef<String?>
) : () -> Unit {
    override fun invoke() {
        onResult(false, "创建临时文件夹失败: ${tempErr.element}", null, null)
    }
}
