/*
 * A click callback that toggles a shared estado filter on one fixed estado value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.EstadoOrcamento
import kotlin.jvm.internal.Lambda

internal class EstadoFilterToggle(
    private val estado: EstadoOrcamento,
    private val filtroEstado: MutableState<EstadoOrcamento?>,
) : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        // Clicking the estado that is already active resets the filter to null. Otherwise this
        // estado replaces the current value, including null.
        filtroEstado.value = if (filtroEstado.value == estado) null else estado
    }
}
