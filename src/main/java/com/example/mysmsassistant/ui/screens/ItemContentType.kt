/*
 * Turns a per-item content type function into a lookup by index over a fixed list.
 */
package com.example.mysmsassistant.ui.screens

internal class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must be within items, or List.get throws IndexOutOfBoundsException.
        val it = items[index]
        return contentType(it)
    }
}
