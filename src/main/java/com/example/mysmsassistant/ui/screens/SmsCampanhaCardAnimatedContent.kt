/*
 * Draws the expanded lower part of an SMS campaign card: a divider, a row of three counters read
 * from the campaign state, and an edit and send button pair. The caller supplies the item, both
 * click callbacks and a status color, and clicks go straight to those callbacks. Being an
 * extension on AnimatedVisibilityScope, it can only be called inside an animated visibility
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own, so the counters and the send label follow whatever item the caller
 * passes on each recomposition.
 */
@Composable
internal fun AnimatedVisibilityScope.SmsCampanhaCardAnimatedContent(
    item: CampanhaSmsEstado,
    onEdit: () -> Unit,
    onEnviar: () -> Unit,
    estadoColor: Color
) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.height(14.dp))
        HorizontalDivider()
        Spacer(modifier = Modifier.height(12.dp))
        // SpaceEvenly leaves equal gaps around all three counters, including before the first and
        // after the last.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            // Each count becomes text through String.valueOf, and each box gets a fixed color
            // literal rather than a theme color.
            SmsStatBox(value = java.lang.String.valueOf(item.totalClientes), label = stringResource(com.example.mysmsassistant.R.string.sc_total), color = Color(4280191205))
            SmsStatBox(value = java.lang.String.valueOf(item.enviados), label = stringResource(com.example.mysmsassistant.R.string.sc_sent), color = Color(4282622023))
            SmsStatBox(value = java.lang.String.valueOf(item.pendentes), label = stringResource(com.example.mysmsassistant.R.string.sc_pending_plural), color = Color(4294675456))
        }
        Spacer(modifier = Modifier.height(14.dp))
        Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // With weight 1f on both, the two buttons split the row width equally beside the 8.dp
            // gap, and the send button stays clickable even with zero pendentes.
            OutlinedButton(onClick = onEdit, modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp), content = { SmsCampanhaCardEditLabel() })
            // Sem pendentes, o botão de envio usa a cor de contorno do tema.
            Button(onClick = onEnviar, modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(containerColor = if (item.pendentes > 0) estadoColor else MaterialTheme.colorScheme.outline), content = { SmsCampanhaCardButtonLabel(item) })
        }
    }
}
