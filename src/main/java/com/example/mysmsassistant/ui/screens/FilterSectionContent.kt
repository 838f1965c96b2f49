/*
 * Renders one selectable filter chip per tag in allTags, laid out in rows that wrap. Clicking a
 * chip adds its tag to, or removes it from, the selectedTags set. Both states are supplied by the
 * caller and read through .value, so the chips and the hint below redraw whenever either state
 * changes. The hint appears only while at least one tag is selected.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.FilterSectionContent(
    allTags: MutableState<List<String>>,
    selectedTags: MutableState<Set<String>>
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Chips appear in list order. A tag listed twice yields two chips that share one
        // selection, because selection is looked up by the tag string.
        allTags.value.forEach { tag ->
            val selected = tag in selectedTags.value
            // The click handler uses the selected flag from the current composition. It assigns a
            // new set instead of changing the old one, so the state change is observed. Example:
            // with {"a"} selected, clicking "b" gives {"a","b"}, and clicking "a" then gives
            // {"b"}.
            FilterChip(
                selected = selected,
                onClick = {
                    selectedTags.value =
                        if (selected) selectedTags.value - tag else selectedTags.value + tag
                },
                label = { Text(tag) }
            )
        }
    }

    // Hint shown only once at least one tag is selected
    if (selectedTags.value.isNotEmpty()) {
        Text(
            stringResource(R.string.cc_clients_with_all_selected_tags),
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.outline,
            fontSize = 11.sp
        )
    }
}
