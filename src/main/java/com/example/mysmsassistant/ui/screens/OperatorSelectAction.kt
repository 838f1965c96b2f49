/*
 * Click action that selects op for one column. It sets operador to op and records the same op
 * under coluna in operadoresSelecionados, which replaces any earlier choice for that column.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class OperatorSelectAction(
    private val op: String,
    private val operadoresSelecionados: SnapshotStateMap<String, String>,
    private val coluna: String,
    private val operador: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        operador.value = op
        operadoresSelecionados[coluna] = op
    }
}
