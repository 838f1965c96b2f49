package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.AgendaEvent

/**
 * One agenda event: time, client, type and a status chip that opens the status picker; a tap on
 * the card shows its notes, phone and actions (AgendaEventCardVisibleContent).
 */
@Composable
internal fun EventCard(
    event: AgendaEvent,
    statuses: List<String>,
    onEdit: (AgendaEvent) -> Unit,
    onDelete: () -> Unit,
    onStatusChange: (String) -> Unit,
    onSendSms: () -> Unit,
    onOpenContact: () -> Unit
) {
    val expanded = remember { mutableStateOf(false) }
    val showStatusPicker = remember { mutableStateOf(false) }
    val color = statusColor(event.status)
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            .clickable { expanded.value = !expanded.value },
        shape = RoundedCornerShape(12.dp)
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(fmtTime(event.startAt), fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(event.contactName, fontWeight = FontWeight.SemiBold)
                    Text(event.eventType, fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                }
                Surface(
                    Modifier.clickable { showStatusPicker.value = true },
                    shape = RoundedCornerShape(20.dp), color = color.copy(alpha = 0.12f)
                ) { StatusLabel(event, color) }
            }
            AnimatedVisibility(expanded.value) {
                AgendaEventCardVisibleContent(event, onSendSms, onOpenContact, onEdit, onDelete)
            }
        }
    }
    if (showStatusPicker.value) {
        Dialog(onDismissRequest = StatusPickerDismiss(showStatusPicker)) {
            EventCardContent(statuses, showStatusPicker, event, onStatusChange)()
        }
    }
}

/** The colours of the contact profile's agenda cards: green confirmed, red cancelled, else orange. */
internal fun statusColor(status: String) = when (status) {
    "Confirmado" -> Color(0xFF43A047)
    "Cancelado" -> Color(0xFFE53935)
    else -> Color(0xFFFB8C00)
}

/** Picks a status in the status picker and closes it. */
internal class StatusOptionClick(
    private val onStatusChange: (String) -> Unit,
    private val status: String,
    private val showStatusPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onStatusChange(status)
        showStatusPicker.value = false
    }
}

/** Closes the status picker without a change. */
internal class StatusPickerDismiss(private val showStatusPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showStatusPicker.value = false }
}

/** The status picker's dismiss button text. */
internal object StatusPickerCancelLabel {
    val content: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}

@Composable
internal fun EmptyAgendaMessage() {
    Text(
        stringResource(R.string.agenda_no_events),
        Modifier.fillMaxWidth().padding(16.dp),
        color = MaterialTheme.colorScheme.outline
    )
}
