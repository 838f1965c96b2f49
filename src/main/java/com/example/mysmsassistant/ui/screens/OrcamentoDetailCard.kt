/*
 * Wraps an Orcamento's detail body in a rounded, lightly raised Material card for a lazy list,
 * passing the expand flag and item list state straight through to OrcamentoDetailCardBody.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem

@androidx.compose.runtime.Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.OrcamentoDetailCard(orc: Orcamento, expandedItemsState: MutableState<Boolean>, itensState: MutableState<List<OrcamentoItem>>) {
    Card(
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The card adds only shape and elevation; all content comes from the body.
        OrcamentoDetailCardBody(orc, expandedItemsState, itensState)
    }
}
