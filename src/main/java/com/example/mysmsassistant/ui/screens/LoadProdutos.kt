package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto

/**
 * Both tables are ensured before the read, so the query runs on a fresh install too. The list is
 * replaced whole, and only on success.
 */
suspend fun loadProdutos(db: DatabaseHelper, todosProdutos: MutableState<List<Produto>>) {
    db.ensureProdutosTables()
    db.ensureTrabalhosTables()
    todosProdutos.value = db.getTodosProdutos(true)
}
