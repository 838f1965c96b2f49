/*
 * Key function that returns a product's id as its lazy-list key.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.Produto

internal object ProdutoIdKey : (Produto) -> Any {
    override fun invoke(produto: Produto): Any = produto.id
}
