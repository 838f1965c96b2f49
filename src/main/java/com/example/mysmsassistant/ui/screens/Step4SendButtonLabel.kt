/*
 * Fills the send button's row with an icon, an 8dp gap and a label. Both the icon and the label
 * switch between email and SMS forms based on the campaign type.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

@Composable
internal fun RowScope.Step4SendButtonLabel(tipoCampanha: MutableState<String>) {
    // Only "email" gets the envelope icon, and every other type gets the send icon. The null
    // content description leaves the icon without spoken text, so the label carries the meaning.
    Icon(
        if (step4TipoCampanha(tipoCampanha) == "email") Icons.Default.Email else Icons.Default.Send,
        null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    // This uses the same "email" test as the icon, so the label and icon always agree.
    Text(
        if (step4TipoCampanha(tipoCampanha) == "email") stringResource(R.string.cc_go_to_email_send) else stringResource(
            R.string.cc_go_to_sms_send
        ),
        modifier = Modifier.padding(vertical = 4.dp)
    )
}
