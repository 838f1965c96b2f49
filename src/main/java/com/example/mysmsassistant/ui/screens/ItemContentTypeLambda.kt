/*
 * Maps a list position to the content type of the item there.
 */
package com.example.mysmsassistant.ui.screens

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
