/*
 * Maps an index to its item's content type through the given function.
 */
package com.example.mysmsassistant.ui.screens

internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: Array<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
