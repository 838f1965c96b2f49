package com.example.mysmsassistant.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Lambda para gerar o tipo de conteúdo (contentType) para os itens do LazyColumn.
 *
 * @property contentType Função de contentType pré-existente.
 * @property items Lista de itens (Campanhas) utilizada para acessar o item por índice.
 */
class CampanhasItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Same index unboxing as the key lambda, so a non-Number argument throws here as well.
        val index = (p1 as Number).toInt()
        return invoke(index)
    }

    fun invoke(index: Int): Any? {
        // The content type comes from the item at that index, not from the index itself.
        return contentType(items[index])
    }
}
