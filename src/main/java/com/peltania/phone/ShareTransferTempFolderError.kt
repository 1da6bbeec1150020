package com.peltania.phone

private class ShareTransferTempFolderError(
    private val onResult: (Boolean, String?, String?, String?) -> Unit,
    private val tempErr: kotlin.jvm.internal.Ref.ObjectRef<String?>
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Reads tempErr when run, so a null error prints as "null".
     */
    override fun invoke() {
        onResult(false, "创建临时文件夹失败: ${tempErr.element}", null, null)
    }
}
