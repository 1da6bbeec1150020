/*
 * Function object that ignores its argument and always returns null.
 */
package com.peltania.phone.ui.screen

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
