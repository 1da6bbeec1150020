/*
 * Content-type function that returns null whatever item it is given.
 */
package com.peltania.phone.ui.screen

internal object NullItemContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
