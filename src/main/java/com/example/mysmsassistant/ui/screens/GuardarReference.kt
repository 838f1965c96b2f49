/*
 * Wraps one call to guardar in a reusable () -> Unit so it can be handed around as a plain
 * callback. The class captures the context, budget id, existing Orcamento, database helper,
 * navigation controller and the screen's MutableState holders. Each call to invoke reads the
 * current text of each field. Only the error holders and the item list are passed on as holders
 * rather than plain values.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Orcamento

class GuardarReference(
    private val context: Context,
    private val orcamentoId: Long,
    private val orcamentoExistente: Orcamento?,
    private val db: DatabaseHelper,
    private val navController: NavController,
    private val clienteNome: MutableState<String>,
    private val erroCliente: MutableState<String>,
    private val itens: MutableState<List<ItemUI>>,
    private val erroItens: MutableState<String>,
    private val titulo: MutableState<String>,
    private val clientePhone: MutableState<String>,
    private val clienteEmail: MutableState<String>,
    private val desconto: MutableState<String>,
    private val descontoTipo: MutableState<String>,
    private val iva: MutableState<String>,
    private val moeda: MutableState<String>,
    private val notasInternas: MutableState<String>,
    private val notasCliente: MutableState<String>,
    private val dataValidade: MutableState<String>
): () -> Unit {

    /**
     * Every invocation calls guardar again with the same captured references. The MutableState
     * holders are read at call time, so later edits are included, but orcamentoExistente stays fixed
     * at construction.
     */
    override fun invoke() {
        // The arguments are positional, so their order must match guardar's parameter list.
        // Swapping two neighbouring String values, such as desconto and descontoTipo or
        // notasInternas and notasCliente, would still compile but store the wrong data.
        return guardar(
            context,
            orcamentoId,
            orcamentoExistente,
            db,
            navController,
            clienteNome.value,
            erroCliente,
            itens,
            erroItens,
            titulo.value,
            clientePhone.value,
            clienteEmail.value,
            desconto.value,
            descontoTipo.value,
            iva.value,
            moeda.value,
            notasInternas.value,
            notasCliente.value,
            dataValidade.value,
        )
    }
}
