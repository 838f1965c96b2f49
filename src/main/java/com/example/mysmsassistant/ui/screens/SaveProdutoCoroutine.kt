/*
 * Creates a product from the pending-create form states and then reloads the shared product list.
 * It is a suspend function type taking a CoroutineScope, so it can be handed to a coroutine
 * launcher. The steps run in order: ensure the tables exist, save the product, then reload the
 * list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto

import kotlinx.coroutines.CoroutineScope

class SaveProdutoCoroutine(
    private val db: DatabaseHelper,
    private val nome: String,
    private val pendingCreateCategoriaId: MutableState<Long>,
    private val pendingCreatePreco: MutableState<String>,
    private val todosProdutos: MutableState<List<Produto>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        db.ensureProdutosTables()
        // Unparseable text such as "12,5" or an empty field becomes a price of 0.0.
        val preco = pendingCreatePreco.value.toDoubleOrNull() ?: 0.0
        db.saveProduto(
            Produto(
                nome = nome,
                categoriaId = pendingCreateCategoriaId.value,
                preco = preco,
                ativo = true
            )
        )
        todosProdutos.value = db.getTodosProdutos(true)
    }
}
