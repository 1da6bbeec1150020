/*
 * Turns a key function that takes an item into the index-based form.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.Movie

/** 按索引取出列表项并交给 key 函数。 */
class ItemKeyFunction(private val key: (Any) -> Any, private val items: List<Movie>) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
