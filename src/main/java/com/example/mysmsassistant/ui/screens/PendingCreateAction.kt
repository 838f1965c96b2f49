/*
 * When invoked as a no-argument callback, opens the inline create form for one row by writing
 * shared state holders. It marks the pending row index, then prefills description, price and
 * category so the form starts with usable values.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto

@Suppress("KotlinConstantConditions")
internal class PendingCreateAction(
    private val index: Int,
    private val pesquisa: String,
    private val item: ItemUI,
    private val pendingCreateIndex: MutableState<Int?>,
    private val pendingCreateDescricao: MutableState<String>,
    private val pendingCreatePreco: MutableState<String>,
    private val todosProdutos: MutableState<List<Produto>>,
    private val pendingCreateCategoriaId: MutableState<Long>
) : Function0<Unit> {
    override fun invoke() {
        pendingCreateIndex.value = index
        // prefill the inline form with description and preço
        pendingCreateDescricao.value = pesquisa
        // Blank includes empty or whitespace-only text, so a price of "  " becomes "0" while
        // "12,50" is kept unchanged.
        pendingCreatePreco.value = (item.precoUnitario as CharSequence).run { if (isBlank()) "0" else this } as String
        // prefill categoria from the first product, falling back to 1
        val defaultCategoria = todosProdutos.value.firstOrNull()
        pendingCreateCategoriaId.value = defaultCategoria?.categoriaId ?: 1L
    }
}
