/*
 * Turns a per-item key function into an index-based one by applying key to items[index]. An
 * out-of-range index throws.
 */
package com.example.mysmsassistant.ui.screens

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? =

        index.let {

            key(

                items[it]

            )

        }
}
