/*
 * Turns a per-item content-type function into a lookup by index over an array.
 */
package com.example.mysmsassistant.ui.screens

class ItemContentTypeAt<T>(
    val contentType: (T) -> Any?,
    val items: Array<out T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
