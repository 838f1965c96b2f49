/*
 * A composable label that formats an estado's localized name and a count through a string
 * resource.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.EstadoOrcamento

internal class FiltroEstadoLabel(
    private val estado: EstadoOrcamento,
    private val count: Int,
) {
    @Composable
    operator fun invoke() {
        // The count is fixed when this label is built and is not recomputed here.
        Text(stringResource(R.string.ol_state_with_count, estado.localizedEstadoLabel(), count))
    }
}
