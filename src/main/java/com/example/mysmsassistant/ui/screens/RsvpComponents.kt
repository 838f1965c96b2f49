/*
 * Small Compose building blocks for the RSVP wizard and its detail view: step headers, padded
 * cards, a date button, tag and action buttons, filter-row editors, response chips and a stats
 * grid. Apart from a dropdown's open flag, none of them holds data of its own. Each draws the
 * values it is given and reports input through callbacks, so the caller owns the state and must
 * pass changes back in for them to show.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.basededados.RsvpStats
import java.util.Calendar

/** Header of one wizard step; the current step's title is bold, and a click opens the step. */
@Composable
internal fun StepHeader(number: Int, title: String, currentStep: Int, onClick: () -> Unit) {
    // clickable comes before padding, so the 10dp vertical padding lies inside the touch area and
    // a tap just above or below the text still opens the step.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("$number", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        // The title is bold only on an exact match, so number and currentStep must use the same
        // counting. For step 2 with currentStep 2 the title is bold; with currentStep 3 it is
        // normal.
        Text(
            title,
            modifier = Modifier.padding(start = 12.dp),
            fontWeight = if (number == currentStep) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * Full-width card with a 4dp gap above and below. The content runs in a Column padded by 12dp and
 * receives its ColumnScope, so callers can use weight or align inside it.
 */
@Composable
internal fun CardBlock(content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp), content = content)
    }
}

/** A button that shows the date and opens the date picker, which gives it as yyyy-MM-dd. */
@Composable
internal fun DatePickerButtonField(value: String, onValueChange: (String) -> Unit) {
    val context = LocalContext.current
    // A new Calendar is taken on each recomposition and handed, together with onValueChange, to
    // DatePickerOpener, whose instance is the click handler. A blank value shows the "Event date"
    // hint instead.
    OutlinedButton(
        onClick = DatePickerOpener(context, Calendar.getInstance(), onValueChange),
        modifier = Modifier.fillMaxWidth()
    ) { Text(value.ifBlank { "Event date" }) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TagButtons(tags: List<String>, onTag: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each button reports its tag string unchanged, so onTag gets, for example, "{name}"
        // exactly as listed.
        tags.forEach { tag -> OutlinedButton(onClick = { onTag(tag) }) { Text(tag) } }
    }
}

/** One filter: the client column chosen from a menu, the value it must contain, and removal. */
@Composable
internal fun FilterRowEditor(
    filter: RsvpFilterRow,
    columns: List<String>,
    onChange: (RsvpFilterRow) -> Unit,
    onRemove: () -> Unit
) {
    // Open flag of this row's menu only; it lives in composition and resets when the row leaves
    // the screen.
    val menuOpen = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = { menuOpen.value = true }) { Text(filter.column) }
        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
            // Choosing a column closes the menu, then reports a copy with only the column
            // replaced, so the typed value is kept.
            columns.forEach { column ->
                DropdownMenuItem(text = { Text(column) }, onClick = {
                    menuOpen.value = false
                    onChange(filter.copy(column = column))
                })
            }
        }
        // Controlled field: each keystroke reports a copy with the new value, and the text changes
        // only when the caller passes that copy back as filter. weight(1f) gives the field the
        // width left between the column button and the delete icon.
        OutlinedTextField(
            value = filter.value,
            onValueChange = { onChange(filter.copy(value = it)) },
            modifier = Modifier.weight(1f),
            label = { Text("Value") },
            singleLine = true
        )
        IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, contentDescription = "Remove filter") }
    }
}

/** The filter rows' operator words as getClientesFiltrados reads them; "contains" stays as it is. */
internal fun mapOperator(operator: String): String = when (operator) {
    "equals" -> "="
    "greater_than" -> ">"
    "less_than" -> "<"
    else -> operator
}

@Composable
fun StatRows(stats: RsvpStats) {
    // Two fixed rows of three label and count pairs: the totals first, then the yes, no and maybe
    // answers.
    listOf(
        listOf("Total" to stats.total, "Responded" to stats.responded, "Pending" to stats.pending),
        listOf("Yes" to stats.yes, "No" to stats.no, "Maybe" to stats.maybe)
    ).forEach { row ->
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // SpaceBetween puts the first pair at the start, the last at the end and the middle
            // one between them.
            row.forEach { (label, count) -> Text("$label: $count") }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowActionButtons(refresh: () -> Unit, clearFilters: () -> Unit, send: () -> Unit) {
    // The three buttons wrap onto a new line when the width runs out, and each callback is passed
    // through unchanged.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = refresh) { Text("Refresh") }
        OutlinedButton(onClick = clearFilters) { Text("Clear filters") }
        OutlinedButton(onClick = send) { Text("Send pending") }
    }
}

/** Chips for the response_status values getRsvpParticipantsFiltered matches, and "all". */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ResponseFilterRows(selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is selected only on an exact match, so a value outside this list highlights none.
        // onSelect gets the lowercase word while the label capitalises it, so "pending" shows as
        // "Pending".
        listOf("all", "yes", "no", "maybe", "pending").forEach { status ->
            FilterChip(
                selected = selected == status,
                onClick = { onSelect(status) },
                label = { Text(status.replaceFirstChar { it.uppercase() }) }
            )
        }
    }
}
