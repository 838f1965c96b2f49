/*
 * Creates a ProdutoCategoria from the given name and colour and saves it through the database
 * helper. It then switches to the main thread and passes the shared product and category states to
 * reloadProdutos.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveCategoriaAction(
    private val db: DatabaseHelper, private val nome: String, private val cor: String,
    private val scope: CoroutineScope,
    private val produtos: MutableState<List<Produto>>,
    private val categorias: MutableState<List<ProdutoCategoria>>
) {
    /**
     * This must be called from a coroutine. The save runs on the caller's dispatcher, and only the
     * reload is switched to Main.
     */
    suspend operator fun invoke() {
        db.saveProdutoCategoria(ProdutoCategoria(nome = nome, cor = cor))
        withContext(Dispatchers.Main) {
            reloadProdutos(scope, db, produtos, categorias)
        }
    }
}
