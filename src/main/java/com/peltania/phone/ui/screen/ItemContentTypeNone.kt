/*
 * A lazy-grid content-type lambda that returns null for every item.
 */
package com.peltania.phone.ui.screen

/** 网格项的内容类型始终为 null。 */
object ItemContentTypeNone : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
