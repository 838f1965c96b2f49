package com.example.mysmsassistant.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Lambda para gerar chaves de identificação (keys) para os itens do LazyColumn.
 *
 * @property key Função de chave pré-existente.
 * @property items Lista de itens (Campanhas) utilizada para acessar o item por índice.
 */
class CampanhasItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // The index arrives boxed as Any?, so a non-Number argument throws ClassCastException.
        val index = (p1 as Number).toInt()
        return invoke(index)
    }

    fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when the index falls outside items.
        return key(items[index])
    }
}
