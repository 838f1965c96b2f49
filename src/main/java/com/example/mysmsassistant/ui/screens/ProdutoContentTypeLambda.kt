/*
 * Adapts a per-item content-type function to the lazy list's index-based form by applying
 * contentType to items[index].
 */
package com.example.mysmsassistant.ui.screens

internal class ProdutoContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
