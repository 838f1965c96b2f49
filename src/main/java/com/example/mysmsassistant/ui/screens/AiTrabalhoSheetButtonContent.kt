/*
 * Renders the inner content of the AI plan button. It shows a small white spinner while the plan
 * request is loading, and otherwise an icon followed by the "generate plan" label. The loading
 * flag is read from the shared MutableState on each recomposition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

internal class AiTrabalhoSheetButtonContent(
    private val isLoadingPlanoState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The flag is read through getIsLoadingPlano, so writes made by the plan action swap this
        // label for the spinner on the next recomposition.
        if (getIsLoadingPlano(isLoadingPlanoState)) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White
            )
        } else {
            Icon(
                imageVector = Icons.Default.AutoAwesome,
                contentDescription = null
            )
            // Puts an 8dp gap between the icon and the label text.
            Spacer(Modifier.width(8.dp))
            Text(stringResource(id = R.string.tv_ai_generate_plan))
        }
    }
}
