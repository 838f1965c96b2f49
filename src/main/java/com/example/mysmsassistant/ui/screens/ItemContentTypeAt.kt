/*
 * Turns a per-item content-type function into an index-based one by applying it to items[index].
 * An index outside the list throws.
 */
package com.example.mysmsassistant.ui.screens

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? =

        index.let {

            contentType(

                items[it]

            )

        }
}
