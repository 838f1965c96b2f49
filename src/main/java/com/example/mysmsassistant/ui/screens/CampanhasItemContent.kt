/*
 * Renders one campaign entry of a lazy list as a full-width card, looking the entry up by index
 * and passing the shared context, database helper, active database name state, message strings and
 * campaign list state into CampanhasItemCardContent, which builds the card's inner content.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.basededados.Campanha
import com.example.mysmsassistant.basededados.DatabaseHelper

/**
 * Renderização de um único item de campanha no LazyColumn.
 * Encapsula o cartão e sua lógica interna.
 */
class CampanhasItemContent(
    private val items: List<*>,
    private val context: Context,
    private val activeDbNameState: MutableState<String>,
    private val dbHelper: DatabaseHelper,
    private val dbNotReady: String,
    private val deleting: String,
    private val unknownError: String,
    private val campanhasState: MutableState<List<Campanha>>
) {
    /**
     * Being an operator, an instance can be called like a function with the item scope and index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        // Items is typed List<*>, so this cast throws unless the entry is a Campanha.
        val campanha = (item as Campanha)
        // Each card adds 4dp above and below, so two neighbouring cards sit 8dp apart.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            content = {
                CampanhasItemCardContent(
                    campanha = campanha,
                    context = context,
                    activeDbNameState = activeDbNameState,
                    dbHelper = dbHelper,
                    dbNotReady = dbNotReady,
                    deleting = deleting,
                    unknownError = unknownError,
                    campanhasState = campanhasState
                )
            }
        )
    }
}
