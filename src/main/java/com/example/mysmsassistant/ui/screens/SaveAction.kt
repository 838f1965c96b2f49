package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Orcamento

/**
 * Carries every form field so the save handler reads the values current at click time, not at
 * composition time.
 */
class SaveAction(private val context: Context, private val orcamentoId: Long, private val orcamentoExistente: Orcamento?, private val db: DatabaseHelper, private val navController: NavController, private val clienteNome: MutableState<String>, private val erroCliente: MutableState<String>, private val itens: MutableState<List<ItemUI>>, private val erroItens: MutableState<String>, private val titulo: MutableState<String>, private val clientePhone: MutableState<String>, private val clienteEmail: MutableState<String>, private val desconto: MutableState<String>, private val descontoTipo: MutableState<String>, private val iva: MutableState<String>, private val moeda: MutableState<String>, private val notasInternas: MutableState<String>, private val notasCliente: MutableState<String>, private val dataValidade: MutableState<String>) {
    @Composable
    operator fun RowScope.invoke() {
        // All validation and persistence live in guardar, which receives both the input states and
        // the error states it may set; orcamentoExistente is fixed when this action is built.
        // Navigation after saving is also left to guardar through navController.
        TextButton(
            onClick = GuardarReference(context, orcamentoId, orcamentoExistente, db, navController, clienteNome, erroCliente, itens, erroItens, titulo, clientePhone, clienteEmail, desconto, descontoTipo, iva, moeda, notasInternas, notasCliente, dataValidade),
            content = ComposableSingletonsCreateOrcamentoScreenKt.saveIcon
        )
    }
}
