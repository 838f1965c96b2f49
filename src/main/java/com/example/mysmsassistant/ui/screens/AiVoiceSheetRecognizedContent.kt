/*
 * Renders a caption and a multi-line editable field bound to textoFalado, with a cart button in
 * the field's trailing slot. Typing overwrites textoFalado on each change, so a tap on the button
 * hands processarTextoFalado exactly the text on screen. The button also passes along the API key,
 * context, scope, database helper and every shared state holder. Any title, suggested items,
 * pending items, error or processing flag therefore come back through those MutableState objects,
 * not through a return value. The field shows at least two lines and at most four.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCartCheckout
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import kotlinx.coroutines.CoroutineScope

/**
 * Only textoFalado is read or written here; every other parameter is forwarded untouched to
 * processarTextoFalado. The AnimatedVisibilityScope receiver is not used in the body, so it only
 * limits where this function can be called.
 */
@Composable
internal fun AnimatedVisibilityScope.AiVoiceSheetRecognizedContent(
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
    // Padding is 8 dp on top and zero elsewhere, so the caption sits flush with the sheet's sides.
    // The button does not check isProcessing or whether the text is empty, and each click calls
    // processarTextoFalado again.
    Column(
        Modifier.fillMaxWidth().padding(
            start = 0.dp,
            top = 8.dp,
            end = 0.dp,
            bottom = 0.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            Text(
                text = stringResource(R.string.oav_recognized),
                color = MaterialTheme.colorScheme.outline,
                fontSize = 11.sp
            )
            OutlinedTextField(
                value = textoFalado.value,
                onValueChange = { textoFalado.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                maxLines = 4,
                minLines = 2,
                trailingIcon = {
                    IconButton(onClick = {
                        processarTextoFalado(
                            textoFalado,
                            apiKey,
                            context,
                            scope,
                            errorMsg,
                            isProcessing,
                            db,
                            tituloSugerido,
                            itensSugeridos,
                            itensPendentes,
                            showAddProduto
                        )
                    },
                        content = {
                            Icon(
                                imageVector = Icons.Default.ShoppingCartCheckout,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary
                            )
                        })
                },
            )
        })
}
