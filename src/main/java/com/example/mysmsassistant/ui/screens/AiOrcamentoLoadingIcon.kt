/*
 * Draws the contents of a row from one shared loading flag: a small white spinner while it is
 * true, otherwise an icon, an 8 dp gap and the generate-message label.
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

class AiOrcamentoLoadingIcon(
    private val isLoading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading isLoading.value inside a composable makes the caller recompose whenever the flag
        // changes, which swaps between the spinner and the label.
        when (isLoading.value) {
            true -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White
                )
            }

            else -> {
                Icon(Icons.Default.AutoAwesome, null)
                // The spacer only exists in this branch, so the loading state shows the spinner
                // alone with no extra width.
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.od_generate_message))
            }
        }
    }
}
