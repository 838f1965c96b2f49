/*
 * Maps a list index to the key of the item at that index.
 */
package com.example.mysmsassistant.ui.screens

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
