/*
 * Renders step 2 of the RSVP flow, where participants are picked using filter rows and a
 * select-all flag. The header is always drawn, but the body appears only while the shared step
 * state is 2. Filter rows are changed, removed and added through remembered callback objects that
 * write to the shared filter list. The confirm button queries the database with the non-blank
 * filters and stores every match as a selected participant. It moves to step 3 only when that list
 * is not empty.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.basededados.DatabaseHelper

/**
 * Every state object is passed in by the caller and read or written through top-level helper
 * functions, so other steps can see the changes.
 */
internal class CreateRsvpTabStep2Content(
    private val currentStepState: MutableState<Int>,
    private val filtersState: MutableState<List<RsvpFilterRow>>,
    private val selecionarTodosState: MutableState<Boolean>,
    private val allClientColumns: List<String>,
    private val db: DatabaseHelper,
    private val columnTypes: Map<String, String>,
    private val birthDateColumns: Map<String, Boolean>,
    private val statusIds: Set<Long>,
    private val tags: Set<String>,
    private val context: Context,
    private val filteredParticipantsState: MutableState<List<ParticipantPreview>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The click handler is remembered with the step state as its key, so recompositions reuse
        // one instance instead of making a new callback.
        StepHeader(
            2,
            "Choose participants",
            com.example.mysmsassistant.ui.screens.currentStep(currentStepState),
            remember(currentStepState) { StepTwoHeaderClick(currentStepState) }
        )
        // In any other step only the header above is shown.
        if (com.example.mysmsassistant.ui.screens.currentStep(currentStepState) == 2) {
            CardBlock {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The select-all value is not applied here; it only reaches the database query
                    // when the confirm button is pressed.
                    Checkbox(
                        checked = com.example.mysmsassistant.ui.screens.selecionarTodos(selecionarTodosState),
                        onCheckedChange = remember(selecionarTodosState) {
                            SelectAllChange(selecionarTodosState)
                        }
                    )
                    Text("Select all clients")
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Each row's change and remove handlers are remembered with the row index as a
                // key, so they act on a list position rather than on a particular filter object.
                com.example.mysmsassistant.ui.screens.rsvpFilters(filtersState).forEachIndexed { index, filter -> FilterRowEditor(
                    filter,
                    allClientColumns,
                    remember(filtersState, index) {
                        FilterRowChange(filtersState, index)
                    },
                    remember(filtersState, index) {
                        FilterRowRemove(
                            filtersState,
                            index
                        )
                    }
                )
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // The add handler depends only on the list state, so that state is its only key.
                OutlinedButton(
                    onClick = remember(filtersState) {
                        FilterRowAdd(
                            filtersState
                        )
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("+ Adicionar filtro") }

                Spacer(modifier = Modifier.height(10.dp))
                // For example, rows name='Ana' and city='' give a single triple for name. It is
                // passed with the select-all flag, and two matching clients become two
                // ParticipantPreview entries with selected set to true.
                Button(
                    onClick = {
                        // Rows with a blank value are ignored
                        val filtrosSelecionados = com.example.mysmsassistant.ui.screens.rsvpFilters(filtersState)
                            .filter { it.value.isNotBlank() }

                        val cond = filtrosSelecionados.map { Triple(it.column, mapOperator(it.operator), it.value) }
                        val lista = db.getClientesFiltrados(cond, columnTypes, birthDateColumns, statusIds, tags, com.example.mysmsassistant.ui.screens.selecionarTodos(selecionarTodosState))

                        setFilteredParticipants(
                            filteredParticipantsState,
                            lista.map { com.example.mysmsassistant.ui.screens.ParticipantPreview(it, true) }
                        )
                        if (com.example.mysmsassistant.ui.screens.filteredParticipants(filteredParticipantsState).isEmpty()) Toast.makeText(context, "No participants found", Toast.LENGTH_SHORT).show() else setCurrentStep(currentStepState, 3)
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Continuar para o resumo") }
            }
        }

    }
}
