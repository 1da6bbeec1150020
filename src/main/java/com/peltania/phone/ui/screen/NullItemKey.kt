/*
 * Key function that returns null whatever item it is given.
 */
package com.peltania.phone.ui.screen

internal object NullItemKey : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
