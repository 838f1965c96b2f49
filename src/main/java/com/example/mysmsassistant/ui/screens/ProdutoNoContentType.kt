/*
 * Content-type function that returns null for every item, so all items share one type.
 */
package com.example.mysmsassistant.ui.screens

internal object ProdutoNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
