/*
 * Renders the expanded body of an agenda event card: a divider, an optional notes panel, an
 * optional phone line and a row of action buttons. Which blocks appear depends only on whether
 * event.notes and event.phone are blank. The send button's container color depends on
 * event.smsSent. No click is handled here; each button forwards to a caller-supplied callback. As
 * an extension on AnimatedVisibilityScope, it can only be called from inside an AnimatedVisibility
 * content block.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.models.AgendaEvent

@Composable
internal fun AnimatedVisibilityScope.AgendaEventCardVisibleContent(
    event:         AgendaEvent,
    onSendSms:     () -> Unit,
    onViewProfile: () -> Unit,
    onEdit:        (AgendaEvent) -> Unit,
    onDelete:      () -> Unit
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The spacers on both sides of the divider set it off from the collapsed card header above
        // and the details below.
        Spacer(Modifier.height(10.dp))
        HorizontalDivider()
        Spacer(Modifier.height(10.dp))

        // Blank notes (empty or whitespace only) skip both the panel and its trailing spacer, so
        // no extra gap is left.
        if (event.notes.isNotBlank()) {
            // EventNotesText returns a composable that is invoked at once as the Surface content.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(8.dp),
                color    = MaterialTheme.colorScheme.surfaceVariant
            ) { EventNotesText(event = event)() }
            Spacer(Modifier.height(10.dp))
        }

        // This uses the same blank check as the action row, so the phone line and the send and
        // profile buttons always appear or disappear together.
        if (event.phone.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Phone, null, modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.outline)
                Spacer(Modifier.width(4.dp))
                Text(event.phone, fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.outline)
            }
            Spacer(Modifier.height(8.dp))
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Send and profile actions only make sense when the event has a phone number
            if (event.phone.isNotBlank()) {
                // weight(1f) gives the send button whatever width remains after the unweighted
                // outlined buttons are measured. With no phone number, nothing is weighted and the
                // row just wraps its buttons. When smsSent is true, a fixed container color
                // replaces the theme default. The content lambda from EventSmsButtonContent is
                // called with the button's RowScope as `this`.
                Button(onClick = onSendSms,
                    modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp),
                    colors = if (event.smsSent)
                        ButtonDefaults.buttonColors(containerColor = Color(0xFF43A047))
                    else ButtonDefaults.buttonColors()
                ) { EventSmsButtonContent(event = event)(this) }
                OutlinedButton(onClick = onViewProfile,
                    shape = RoundedCornerShape(10.dp)) {
                    Icon(Icons.Default.AccountBox, null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Perfil", fontSize = 12.sp)
                }
            }
            // Edit is the only callback that receives the event. It and delete are shown whether
            // or not a phone number exists.
            OutlinedButton(onClick = { onEdit(event) },
                shape = RoundedCornerShape(10.dp)) {
                Icon(Icons.Default.Edit, null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Editar", fontSize = 12.sp)
            }
            // Only the content color is overridden, so the icon and label take the theme's error
            // color.
            OutlinedButton(onClick = onDelete,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error)
            ) {
                Icon(Icons.Default.Delete, null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Remover", fontSize = 12.sp)
            }
        }
    }
}
