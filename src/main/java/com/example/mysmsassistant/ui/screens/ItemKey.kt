/*
 * Maps a list index to a key by applying the key function to that item, so the index must be in
 * range.
 */
package com.example.mysmsassistant.ui.screens

internal class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val it = items[index]
        return key(it)
    }
}
