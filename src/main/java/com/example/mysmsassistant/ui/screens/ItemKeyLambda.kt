/*
 * Maps a list position to the key of the item there.
 */
package com.example.mysmsassistant.ui.screens

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
