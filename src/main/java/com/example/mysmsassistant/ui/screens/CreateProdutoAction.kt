/*
 * Creates a product from the pending create fields and, when a row index is pending, writes the
 * new description and unit price into that row. The save runs on the IO dispatcher inside a
 * launched coroutine. The row update, the toast and the index reset run only after the save
 * returns, on the scope's own context.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lambda que cria o produto pendente e atualiza o item correspondente.
 * Reúne 9 argumentos.
 */
internal class CreateProdutoAction(
    private val scope: CoroutineScope,
    private val pendingCreateDescricao: MutableState<String>,
    private val context: Context,
    private val db: DatabaseHelper,
    private val pendingCreateCategoriaId: MutableState<Long>,
    private val pendingCreatePreco: MutableState<String>,
    private val todosProdutos: MutableState<List<Produto>>,
    private val pendingCreateIndex: MutableState<Int?>,
    private val itens: MutableState<List<ItemUI>>
) : () -> Unit {
    override fun invoke() {
        val nome = pendingCreateDescricao.value.trim()
        // A blank or whitespace-only description returns early, without saving or clearing the
        // pending index.
        if (nome.isBlank()) return
        scope.launch {
            withContext(Dispatchers.IO) {
                SaveProdutoCoroutine(
                    db = db,
                    nome = nome,
                    pendingCreateCategoriaId = pendingCreateCategoriaId,
                    pendingCreatePreco = pendingCreatePreco,
                    todosProdutos = todosProdutos
                )(this)
            }
            // The index is read after the save, so at that point it must still point to an
            // existing entry in itens.
            val idx = pendingCreateIndex.value
            if (idx != null) {
                val atual = itens.value[idx]
                val preco = pendingCreatePreco.value.toDoubleOrNull() ?: 0.0
                itens.value = itens.value.toMutableList().also {
                    it[idx] = atual.copy(
                        descricao = nome,
                        precoUnitario = preco.toString()
                    )
                }
            }
            Toast.makeText(context, context.getString(R.string.ec_product_created), Toast.LENGTH_SHORT).show()
            pendingCreateIndex.value = null
        }
    }
}
