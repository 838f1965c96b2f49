/*
 * Renders a card that lists every entry of eventStatuses as a clickable row and marks the row
 * equal to event.status with a primaryContainer background and a trailing check icon. Each row
 * gets a StatusOptionClick built from onStatusChange, that row's status and the shared
 * showStatusPicker state. A right-aligned TextButton at the bottom gets a StatusPickerDismiss
 * built from the same state. The card holds no state of its own: the highlighted row is read from
 * event.status on each composition.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.AgendaEvent

@Suppress("KotlinFunctionalInterface")
internal class EventCardContent(
    private val eventStatuses: List<String>,
    private val showStatusPicker: MutableState<Boolean>,
    private val event: AgendaEvent,
    private val onStatusChange: (String) -> Unit
) {

    /**
     * Declared as an operator so an instance can be called like a composable function, as
     * EventCardContent(...)().
     */
    @Composable
    operator fun invoke() {
        Card(

            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
            content = {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = stringResource(id = R.string.ag_status),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    Spacer(Modifier.height(8.dp))

                    // Rows follow list order. An empty list leaves only the header and the cancel
                    // button. Duplicate entries give duplicate rows, and if they equal
                    // event.status, each of them is highlighted.
                    eventStatuses.forEach { status ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                // Highlight the event's current status
                                .background(
                                    if (status == event.status)
                                        MaterialTheme.colorScheme.primaryContainer
                                    else
                                        Color.Transparent
                                )
                                .clickable(onClick = remember(onStatusChange, status, showStatusPicker) {
                                    // Because remember is keyed on the three values, the same
                                    // handler instance is reused across recompositions until one
                                    // of them changes.
                                    StatusOptionClick(onStatusChange, status, showStatusPicker)
                                })
                                .padding(12.dp),

                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A 10dp dot, clipped to a circle and filled with statusColor(status),
                            // placed before the label.
                            Box(
                                modifier = Modifier
                                    .size(10.dp)
                                    .clip(CircleShape)
                                    .background(statusColor(status))
                            )

                            Spacer(Modifier.width(10.dp))

                            Text(
                                text = status,
                                fontSize = 14.sp
                            )

                            // This uses the same exact string equality as the background, so the
                            // highlight and the check mark appear together. A status that differs
                            // only in letter case matches neither.
                            if (status == event.status) {
                                // weight(1f) takes up the row's remaining width, which pushes the
                                // check icon to the right edge. It is added only when the icon is.
                                Spacer(Modifier.weight(1f))


                                // A null contentDescription leaves the check icon unannounced by
                                // accessibility services.
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(4.dp))

                    // The remember here is keyed only on showStatusPicker. align(Alignment.End) is
                    // the Column scope's alignment, which places the button at the card's right
                    // edge.
                    TextButton(onClick = remember(showStatusPicker) { StatusPickerDismiss(showStatusPicker) }, modifier = Modifier.align(Alignment.End), content = StatusPickerCancelLabel.content)
                }
            }
        )
    }
}
