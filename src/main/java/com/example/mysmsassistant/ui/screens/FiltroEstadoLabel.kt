package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.EstadoOrcamento
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

internal class FiltroEstadoLabel(
    private val estado: EstadoOrcamento,
    private val count: Int,
) : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // The count is passed in at construction, so the label shows that number until a new
        // instance is made.
        Text(stringResource(R.string.ol_state_with_count, estado.localizedEstadoLabel(), count))
    }
}
