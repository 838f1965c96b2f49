/*
 * Maps a list index to its item's key through the supplied key function.
 */
package com.example.mysmsassistant.ui.screens

class MessageTemplatesItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
