/*
 * Renders the expanded detail of an email campaign: a divider, three stat boxes for the total,
 * sent and pending counts, and a full-width send button. The button always calls onEnviar. Only
 * its color and label depend on the pending count, so the caller decides what sending means in
 * either case.
 */
package com.example.mysmsassistant.ui.screens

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
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R

// ── Detalhe expandido ─────────────────────────────────────────────────────
@Composable
internal fun EmailCampanhaDetails(item: CampanhaEmailEstado, onEnviar: () -> Unit) {
    Column {
        Spacer(Modifier.height(14.dp))
        HorizontalDivider()
        Spacer(Modifier.height(12.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment     = Alignment.Top
        ) {
            // Each box gets its value as text, a localized caption and an accent color; the total
            // box shares the send button's indigo.
            EmailStatBox("${item.totalClientes}", stringResource(R.string.email_total),
                Color(0xFF3949AB))
            EmailStatBox("${item.enviados}",      stringResource(R.string.email_sent_plural),
                Color(0xFF43A047))
            EmailStatBox("${item.pendentes}",     stringResource(R.string.pending),
                Color(0xFFFB8C00))
        }

        Spacer(Modifier.height(14.dp))
        // When pendentes is above zero the button is indigo and shows the count, so 3 pending
        // gives the counted send label. At zero or below it turns outline-colored and shows the
        // resend label, but it stays clickable.
        Button(
            onClick  = onEnviar,
            modifier = Modifier.fillMaxWidth(),
            shape    = RoundedCornerShape(10.dp),
            colors   = ButtonDefaults.buttonColors(
                containerColor = if (item.pendentes > 0) Color(0xFF3949AB)
                else MaterialTheme.colorScheme.outline
            )
        ) {
            // The null content description leaves the icon unannounced, since the text beside it
            // already labels the button.
            Icon(Icons.Default.Email, null, Modifier.size(15.dp))
            Spacer(Modifier.width(6.dp))
            Text(
                if (item.pendentes > 0)
                    stringResource(R.string.email_send_with_count, item.pendentes)
                else
                    stringResource(R.string.email_resend),
                fontSize = 13.sp
            )
        }
    }
}
