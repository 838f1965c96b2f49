/*
 * Builds a campaign button's body in a row: a type-based icon, a 6dp gap, then a label about
 * pending items.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

@Composable
internal fun RowScope.EmailOrSendButtonContent(item: CampanhaComEstado) {
    // Only the exact, case-sensitive type "email" gets the envelope icon; any other value shows
    // Send.
    Icon(
        imageVector = if (item.campanha.tipo == "email") Icons.Default.Email else Icons.Default.Send,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
    )
    Spacer(Modifier.width(6.dp))
    // With pendentes 3 the count string is formatted with 3; at 0 or below the resend string shows
    // instead.
    Text(
        text = if (item.pendentes > 0)
            stringResource(R.string.email_send_with_count, item.pendentes)
        else
            stringResource(R.string.email_resend),
        fontSize = 13.sp,
    )
}
