/*
 * Renders a 12 sp label for a collapsible item list, picking the hide or view string resource by
 * expandedItems.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.OrcamentoItem

@Composable
internal fun RowScope.ExpandedItemsLabel(
    expandedItems: Boolean,
    itens: List<OrcamentoItem>
) {
    Text(
        text = if (expandedItems) {
            // Both resources receive the item count, so three items give the hide text formatted
            // with 3.
            stringResource(R.string.od_hide_items, itens.size)
        } else {
            stringResource(R.string.od_view_items, itens.size)
        },
        fontSize = 12.sp
    )
}
