package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto

class LoadTodosProdutos(private val db: DatabaseHelper, private val todosProdutos: MutableState<List<Produto>>) {
    suspend operator fun invoke() {
        // The tables are ensured before getTodosProdutos is read.
        db.ensureProdutosTables()
        setTodosProdutos(todosProdutos, db.getTodosProdutos(true))
    }
}
