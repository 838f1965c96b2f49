package com.example.mysmsassistant.ui.screens

/**
 * Devolve a chave (`key`) do item que está na posição indicada de `items`.
 */
class ItemKeyAt<T>(
    val key: (T) -> Any?,
    val items: Array<out T>,
) : (Int) -> Any? {
    /**
     * index must lie in 0 until items.size, otherwise the array access throws.
     */
    override fun invoke(index: Int): Any? =
        key(items[index])
}
