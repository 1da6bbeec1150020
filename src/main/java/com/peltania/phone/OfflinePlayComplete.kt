/*
 * Reports success to onComplete with a fixed message, the task name (null when it is empty) and
 * the pick code as they stand at call time.
 */
package com.peltania.phone

import kotlin.jvm.internal.Ref

private class OfflinePlayComplete(private val onComplete: (Boolean, String?, String?, String?) -> Unit, private val taskName: Ref.ObjectRef<String>, private val pickCode: Ref.ObjectRef<String?>) :
    () -> Unit {
    override fun invoke() {
        onComplete(true, "下载完成", taskName.element.ifEmpty { null }, pickCode.element)
    }
}
