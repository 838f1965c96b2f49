/*
 * Draws the inside of an SMS button as a 14dp SMS icon, a 4dp gap and a 12sp label. The instance
 * is called through its operator invoke with a RowScope, so these pieces are laid out in the
 * caller's row.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.AgendaEvent

@Suppress("KotlinFunctionalInterface")
internal class EventSmsButtonContent(
    private val event: AgendaEvent
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        
        // A null contentDescription leaves the icon decorative, so only the label text carries the
        // meaning.
        Icon(
            imageVector = Icons.Default.Sms, contentDescription = null,
            modifier = Modifier.size(14.dp)
        )

        Spacer(Modifier.width(4.dp))

        // The label is chosen again on each composition: smsSent true shows ag_sent_short, and
        // false shows send_sms.
        Text(
            text = if (event.smsSent) stringResource(id = R.string.ag_sent_short)
            else stringResource(id = R.string.send_sms),
            fontSize = 12.sp
        )
    }
}
