package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCartCheckout
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import kotlinx.coroutines.CoroutineScope

/** The recognized text's trailing button: sends the text to the AI, which fills the states given. */
@Composable
internal fun TrabalhoAiVoiceSheetNestedCallables(
    textoFalado: MutableState<String>,
    apiKey: String,
    context: Context,
    scope: CoroutineScope,
    errorMsg: MutableState<String>,
    isProcessing: MutableState<Boolean>,
    db: DatabaseHelper,
    tituloSugerido: MutableState<String>,
    itensSugeridos: MutableState<List<ItemUI>>,
    itensPendentes: MutableState<List<ItemUI>>,
    showAddProduto: MutableState<ItemUI?>
) {
    IconButton(onClick = {
        processarTextoFalado(textoFalado, apiKey, context, scope, errorMsg, isProcessing, db, tituloSugerido, itensSugeridos, itensPendentes, showAddProduto)
    }) {
        Icon(Icons.Default.ShoppingCartCheckout, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
}
