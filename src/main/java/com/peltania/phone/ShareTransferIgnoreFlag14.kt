package com.peltania.phone

/**
 * Does nothing with its Boolean, so callers passing it ignore the outcome.
 */
private object ShareTransferIgnoreFlag14 :
    kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {}
}
