/*
 * Draws the contents of the send-email button based on a shared sending flag. While a send is in
 * progress it shows a small white spinner. Otherwise it shows a send icon, a gap and a label.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.mysmsassistant.R

internal class EnviarOrcamentoButtonContent(private val isSending: MutableState<Boolean>) {
    @Composable
    fun RowScope.invoke() {
        // Reading the state value here makes the button recompose whenever the sending flag
        // changes.
        if (isSending.value) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White)
        } else {
            // The description is null because the text next to the icon already labels the action.
            Icon(Icons.Default.Send, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.od_send_email_action))
        }
    }
}
