/*
 * Click handler that sends a budget by email. It checks that the client has an email address,
 * marks the send as in progress, and passes the work to enviarOrcamentoSend on an IO coroutine.
 * The sending flag it sets is the same one the button content reads to show its spinner.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.TipoEventoOrcamento

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EnviarOrcamentoClick(
    private val orc: Orcamento,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isSending: MutableState<Boolean>,
    private val itens: List<OrcamentoItem>,
    private val incluirPdf: MutableState<Boolean>,
    private val assunto: MutableState<String>,
    private val corpo: MutableState<String>,
    private val onSent: (TipoEventoOrcamento, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A blank address stops here with a toast, so no coroutine starts and the sending flag
        // stays unchanged.
        if (orc.clienteEmail.isBlank()) {
            Toast.makeText(context, context.getString(R.string.od_client_email_missing), Toast.LENGTH_SHORT).show()
            return
        }
        isSending.value = true
        scope.launch(Dispatchers.IO) {
            enviarOrcamentoSend(
                context = context, orc = orc, itens = itens, isSending = isSending,
                incluirPdf = incluirPdf, assunto = assunto, corpo = corpo, onSent = onSent
            )
        }
    }
}
