/*
 * Draws the body of the voice sheet under a divider: a header with the optional suggested title, a
 * height-capped list of suggested items, a confirm button and a clear button. Every value comes
 * from the MutableState holders passed to the class, so reading them here subscribes this
 * composable to their changes. The clear button writes two of them back through
 * ClearVoiceInputAction.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

/**
 * Holding the states and the callback as fields lets Content be called as an extension inside an
 * AnimatedVisibility block, which supplies its receiver scope.
 */
internal class VoiceSheetBodyContent(
    private val itensSugeridos: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ItemUI>>,
    private val itensPendentes: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ItemUI>>,
    private val showAddProduto: androidx.compose.runtime.MutableState<com.example.mysmsassistant.models.ItemUI?>,
    private val onConfirm: (String, List<com.example.mysmsassistant.models.ItemUI>) -> Unit,
    private val tituloSugerido: androidx.compose.runtime.MutableState<String>,
    private val textoFalado: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            modifier = androidx.compose.ui.Modifier.padding(top = 12.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.oav_generated_quote), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            // The title line appears only when the suggested title has non-whitespace text.
            if (tituloSugerido.value.isNotBlank())
                Text(tituloSugerido.value, color = MaterialTheme.colorScheme.outline, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            // Capped at 220dp so that a long suggestion list scrolls inside the sheet rather than
            // pushing the buttons away.
            LazyColumn(
                modifier = Modifier.heightIn(max = 220.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                content = remember(itensSugeridos, itensPendentes, showAddProduto) {
                    // Keyed on the state holders, not their values, so edits to the lists reuse
                    // this content lambda and only a new holder rebuilds it.
                    sugestoesItens(itensSugeridos, itensPendentes, showAddProduto)
                }
            )
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = remember(onConfirm, tituloSugerido, itensSugeridos) {
                    // Same keying as the list: the confirm handler is rebuilt only when onConfirm
                    // or one of these holders changes identity.
                    confirmarSugestoes(onConfirm, tituloSugerido, itensSugeridos)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = androidx.compose.ui.graphics.Color(0xFF6C63FF)
                ),
                content = { ButtonLabel5() }
            )

            Spacer(Modifier.height(4.dp))
            OutlinedButton(
                onClick = remember(itensSugeridos, textoFalado) {
                    // ClearVoiceInputAction is itself a () -> Unit, so the remembered instance
                    // serves directly as the click handler.
                    ClearVoiceInputAction(itensSugeridos, textoFalado)
                },
                modifier = Modifier.fillMaxWidth(),
                content = { ButtonLabel6() }
            )
        }
    }
}

/** The confirm button's label: the generated quote goes into the editor. */
@Composable
internal fun ButtonLabel5() = Text(stringResource(R.string.oav_use_this_quote))

/** The clear button's label: the suggestion and the recognised text are dropped, to speak again. */
@Composable
internal fun ButtonLabel6() = Text(stringResource(R.string.oav_try_again))
