/*
 * Collects the filter inputs typed per column into (column, operator, value) triples, skipping
 * blank ones, and hands them, with the chosen status ids and tags, to the finish callback.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

class FilterFinishAction(
    private val inputValues: SnapshotStateMap<String, Pair<String, String>>,
    private val onFinish: (List<Triple<String, String, String>>, CrmFilters) -> Unit,
    private val operadoresSelecionados: SnapshotStateMap<String, String>,
    private val selectedStatusIds: MutableState<Set<Long>>,
    private val selectedTags: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        val filtros: MutableList<Triple<String, String, String>> = mutableListOf()
        inputValues.forEach { (colId, pair) ->
            val op = operadoresSelecionados.getOrDefault(colId, "=")
            if (op == "between") {
                // Both bounds are required and passed on as "first,second"
                if (pair.first.isNotBlank() && pair.second.isNotBlank())
                    // For example, bounds 10 and 20 become the value "10,20".
                    filtros.add(Triple(colId, op, "${pair.first},${pair.second}"))
            } else {
                // Other operators use only the first input.
                if (pair.first.isNotBlank()) filtros.add(Triple(colId, op, pair.first))
            }
        }
        onFinish(filtros, CrmFilters(selectedStatusIds.value, selectedTags.value))
    }
}
