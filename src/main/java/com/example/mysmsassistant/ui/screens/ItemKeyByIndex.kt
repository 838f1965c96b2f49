package com.example.mysmsassistant.ui.screens

// Resolves the key of the item at the given index
internal class ItemKeyByIndex(
    private val key: (Any) -> Any,
    private val items: Array<Any>
) : (Int) -> Any {

    /**
     * An index outside items throws. key receives the element, not the index.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
