/*
 * Shows the recognised speech as a caption plus an editable text field inside an
 * animated-visibility block. The class keeps the shared MutableState handles and passes them, with
 * the API key, context, coroutine scope and database, to TrabalhoAiVoiceSheetNestedCallables as
 * the field's trailing icon. Because the field writes straight into textoFalado, that icon content
 * reads whatever the user has typed. Callers invoke the instance like a composable, passing the
 * AnimatedVisibilityScope.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import kotlinx.coroutines.CoroutineScope

/** Conteúdo animado com o texto reconhecido, editável pelo utilizador. */
internal class TrabalhoAiVoiceSheetAnimatedContent(
    private val textoFalado: MutableState<String>,
    private val apiKey: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String>,
    private val isProcessing: MutableState<Boolean>,
    private val db: DatabaseHelper,
    private val tituloSugerido: MutableState<String>,
    private val itensSugeridos: MutableState<List<ItemUI>>,
    private val itensPendentes: MutableState<List<ItemUI>>,
    private val showAddProduto: MutableState<ItemUI?>
) {
    /**
     * Declared as operator invoke so an instance can be called like a function; with() makes the
     * given scope the receiver for the body.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) = with(animatedVisibilityScope) {
        Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(
                text = stringResource(R.string.oav_recognized),
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.outline
            )
            // The field is controlled: each keystroke is written back to textoFalado, and the next
            // recomposition reads it as the value. Its height stays between two and four lines.
            OutlinedTextField(
                value = textoFalado.value,
                onValueChange = { textoFalado.value = it },
                modifier = Modifier.fillMaxWidth(),
                trailingIcon = { TrabalhoAiVoiceSheetNestedCallables(textoFalado, apiKey, context, scope, errorMsg, isProcessing, db, tituloSugerido, itensSugeridos, itensPendentes, showAddProduto) },
                maxLines = 4,
                minLines = 2
            )
        }
    }
}
