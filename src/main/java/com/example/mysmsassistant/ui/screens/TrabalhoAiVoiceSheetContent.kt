/*
 * Renders the sheet for a suggested job: a heading, the suggested title, a height-capped list of
 * suggested items and two buttons. The content works only through shared MutableState holders.
 * itensSugeridos feeds both the list and the confirm action. itensPendentes decides which rows
 * offer adding the item to the price table, and showAddProduto is handed to that per-row action.
 * The confirm button passes the current title and items to onConfirm; cancel clears the items and
 * the spoken text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ItemUI

/**
 * Every holder value is read during composition, so a change to any of them recomposes the
 * affected parts of the sheet.
 */
@Composable
internal fun AnimatedVisibilityScope.TrabalhoAiVoiceSheetContent(
    itensSugeridos: MutableState<List<ItemUI>>,
    itensPendentes: MutableState<List<ItemUI>>,
    showAddProduto: MutableState<ItemUI?>,
    onConfirm: (String, List<ItemUI>) -> Unit,
    tituloSugerido: MutableState<String>,
    textoFalado: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        Text(stringResource(R.string.tv_ai_generated_job), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
        // A blank title, whether empty or only whitespace, shows just the heading with no title
        // line.
        if (tituloSugerido.value.isNotBlank()) {
            Text(tituloSugerido.value, color = MaterialTheme.colorScheme.outline, fontSize = 12.sp)
        }
        Spacer(Modifier.height(8.dp))
        // The 220dp cap makes a long item list scroll inside the sheet, so the buttons below stay
        // reachable.
        LazyColumn(
            Modifier.heightIn(max = 220.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = sugestoesItens(itensSugeridos, itensPendentes, showAddProduto)
        )
        Spacer(Modifier.height(12.dp))
        // The click lambda captures the holders rather than their values, so it reads the title
        // and items as they are when tapped.
        Button(
            onClick = confirmarSugestoes(onConfirm, tituloSugerido, itensSugeridos),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6C63FF))
        ) { Text(stringResource(R.string.btn_create_job), fontSize = 15.sp) }
        Spacer(Modifier.height(4.dp))
        // Discards the suggestion and the recognised speech
        OutlinedButton(onClick = {
            itensSugeridos.value = emptyList()
            textoFalado.value = ""
        }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.btn_cancel), fontSize = 14.sp)
        }
    }
}

/** One row per suggested item; an item not in the price table offers to add it there. */
internal fun sugestoesItens(
    itensSugeridos: MutableState<List<ItemUI>>,
    itensPendentes: MutableState<List<ItemUI>>,
    showAddProduto: MutableState<ItemUI?>
): LazyListScope.() -> Unit = {
    items(itensSugeridos.value) { item ->
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.weight(1f)) {
                Text(item.descricao, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                // Values are interpolated with their default string form and no rounding, so a
                // price of 3.5 appears as "3.5€".
                Text("${item.quantidade} ${item.unidade} × ${item.precoUnitario}€", fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
            }
            // Membership uses ItemUI equality; once salvarProdutoSugestao filters an item out of
            // itensPendentes, this button disappears on the next recomposition.
            if (item in itensPendentes.value) {
                // A separate handler is built for each row from that row's item and the shared
                // showAddProduto holder.
                TextButton(onClick = AiVoiceSheetAddItemAction(item, showAddProduto)) {
                    Text(stringResource(R.string.oav_add_to_table_short), fontSize = 11.sp)
                }
            }
        }
    }
}

/** Hands the suggested title and items to onConfirm as they are at the click. */
internal fun confirmarSugestoes(
    onConfirm: (String, List<ItemUI>) -> Unit,
    tituloSugerido: MutableState<String>,
    itensSugeridos: MutableState<List<ItemUI>>
): () -> Unit = { onConfirm(tituloSugerido.value, itensSugeridos.value) }
