/*
 * Adapts a key selector over a list into an index-to-key function.
 */
package com.peltania.phone.ui.component

private class LinkKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }

}
