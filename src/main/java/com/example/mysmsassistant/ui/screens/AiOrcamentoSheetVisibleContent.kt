/*
 * Shows the editable AI-generated quote message and the buttons for choosing how to send it.
 * Typing in the text field writes straight into mensagemAi, which is shared with the send actions
 * that read its value when they run. The Email and SMS buttons only set tipoEnvio and raise
 * showConfirm, so nothing here calls onSend for those channels. The third button calls onSend
 * directly with ENVIADO_WHATSAPP.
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R

/**
 * All state lives in MutableState objects supplied by the caller, so the caller sees the edited
 * text, the chosen channel and the confirm flag.
 */
internal class AiOrcamentoSheetVisibleContent(
    private val mensagemAi: MutableState<String>,
    private val orc: com.example.mysmsassistant.models.Orcamento,
    private val tipoEnvio: MutableState<com.example.mysmsassistant.models.TipoEventoOrcamento>,
    private val showConfirm: MutableState<Boolean>,
    private val onSend: (com.example.mysmsassistant.models.TipoEventoOrcamento, String, String) -> Unit,
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called inside an
     * AnimatedVisibility content lambda.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(verticalArrangement = Arrangement.Top) {
            Spacer(Modifier.height(10.dp)); HorizontalDivider(); Spacer(Modifier.height(8.dp))

            Text(stringResource(R.string.od_generated_message), color = Color(0xFF6C63FF), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // Each edit overwrites mensagemAi, so a later send uses the edited text rather than
            // the text first generated.
            OutlinedTextField(
                value = mensagemAi.value, onValueChange = { mensagemAi.value = it },
                modifier = Modifier.fillMaxWidth().height(150.dp),
                shape = RoundedCornerShape(8.dp)
            )
            Spacer(Modifier.height(8.dp))

            Text(stringResource(R.string.od_send_via), fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))
            // Each visible button has weight 1f, so the buttons shown share the row's width
            // equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Email and SMS go through a confirmation step before sending
                if (orc.clienteEmail.isNotBlank()) {
                    // A blank client email hides this button entirely, so ENVIADO_EMAIL can never
                    // be chosen here without an address.
                    Button(onClick = {
                        tipoEnvio.value    = com.example.mysmsassistant.models.TipoEventoOrcamento.ENVIADO_EMAIL
                        showConfirm.value  = true
                    }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.od_email_short), fontSize = 12.sp) }
                }
                // A blank phone likewise hides the SMS option.
                if (orc.clientePhone.isNotBlank()) {
                    OutlinedButton(onClick = {
                        tipoEnvio.value    = com.example.mysmsassistant.models.TipoEventoOrcamento.ENVIADO_SMS
                        showConfirm.value  = true
                    }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.od_sms_short), fontSize = 12.sp) }
                }
                // This button is always shown and skips confirmation; its metadata carries only
                // the origin marker and no recipient.
                OutlinedButton(onClick = {
                    onSend(com.example.mysmsassistant.models.TipoEventoOrcamento.ENVIADO_WHATSAPP, mensagemAi.value, """{"gerado_por":"ai"}""")
                }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.od_copy_msg), fontSize = 12.sp) }
            }
        }
    }
}
