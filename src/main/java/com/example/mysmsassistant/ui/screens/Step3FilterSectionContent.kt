/*
 * Draws a filter editor for each selected column: a heading with the column's name and type, a row
 * of operator chips, and one or two value fields. Each edit updates local remembered state and
 * also writes into the caller's two snapshot maps, keyed by column name. The caller can then read
 * the chosen operator and a (start, end) pair for each column. Local state is seeded from those
 * maps only when it is first created for a column.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R
import kotlin.Pair

/**
 * The ColumnScope receiver means this must be called inside a Column, where its headings, rows and
 * fields stack vertically.
 */
@Composable
internal fun ColumnScope.Step3FilterSectionContent(
    selectedColumns: List<String>,
    birthDateColumns: Map<String, Boolean>,
    columnTypes: Map<String, String>,
    inputValues: SnapshotStateMap<String, Pair<String, String>>,
    operadoresSelecionados: SnapshotStateMap<String, String>,
    operadores: List<String>
) {
    selectedColumns.forEach { column ->
        val typeLabel = if (birthDateColumns[column] == true) {
            stringResource(R.string.cc_age_type_label)
        } else {
            columnTypes[column] ?: "text"
        }

        // Keying remember on the column name means a different column at this position gets fresh
        // state, read again from the maps. The operator defaults to "=" but is stored in the map
        // only once a chip is clicked.
        var selectedOperator by remember(column) {
            mutableStateOf(operadoresSelecionados[column] ?: "=")
        }
        var startValue by remember(column) {
            mutableStateOf(inputValues[column]?.first ?: "")
        }
        var endValue by remember(column) {
            mutableStateOf(inputValues[column]?.second ?: "")
        }

        // The underscores become spaces and the first letter is capitalised, so "birth_date"
        // displays as "Birth date".
        val title = stringResource(
            R.string.cc_column_with_type,
            column.replace("_", " ").replaceFirstChar { it.uppercase() },
            typeLabel
        )

        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A click sets both the local operator and the shared map, so the view and the caller
            // agree. An operator outside the four known ones shows its raw text as the label.
            operadores.forEach { operator ->
                FilterChip(
                    selected = selectedOperator == operator,
                    onClick = {
                        selectedOperator = operator
                        operadoresSelecionados[column] = operator
                    },
                    label = {
                        Text(
                            when (operator) {
                                "=" -> stringResource(R.string.cc_filter_operator_equals)
                                ">" -> stringResource(R.string.cc_filter_operator_greater_than)
                                "<" -> stringResource(R.string.cc_filter_operator_less_than)
                                "between" -> stringResource(R.string.cc_filter_operator_between)
                                else -> operator
                            }
                        )
                    }
                )
            }
        }

        Spacer(Modifier.height(6.dp))

        // Leaving "between" hides the end field but keeps endValue. The map keeps the old pair
        // until the start field is edited again, which then stores an empty end, for example
        // ("10","20") becoming ("15","").
        if (selectedOperator == "between") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each field writes the whole pair, taking the other half from local state, so
                // neither value is lost.
                OutlinedTextField(
                    value = startValue,
                    onValueChange = {
                        startValue = it
                        inputValues[column] = it to endValue
                    },
                    label = { Text(stringResource(R.string.cc_filter_start_value)) },
                    modifier = Modifier.weight(1f),
                    singleLine = true
                )
                OutlinedTextField(
                    value = endValue,
                    onValueChange = {
                        endValue = it
                        inputValues[column] = startValue to it
                    },
                    label = { Text(stringResource(R.string.cc_filter_end_value)) },
                    modifier = Modifier.weight(1f),
                    singleLine = true
                )
            }
        } else {
            // Single-value operators always store an empty second element.
            OutlinedTextField(
                value = startValue,
                onValueChange = {
                    startValue = it
                    inputValues[column] = it to ""
                },
                label = { Text(stringResource(R.string.cc_filter_value)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
        }

        Spacer(Modifier.height(8.dp))
    }
}
