/*
 * Adapts a per-item key function to an index-based one by applying key to items[index].
 */
package com.example.mysmsassistant.ui.screens

private class ProdutoKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])
}
