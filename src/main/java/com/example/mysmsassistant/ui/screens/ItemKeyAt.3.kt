package com.example.mysmsassistant.ui.screens

// Key lambda for LazyRow items: looks up the key of the item at an index
internal class ItemKeyAt(private val key: (Any?) -> Any, private val items: Array<Any?>) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or this throws.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
