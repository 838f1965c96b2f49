/*
 * Sends a budget message off the main thread, choosing e-mail or SMS from tipoEnvio, then hands
 * the result to the caller's callback on the main thread. The confirmation dialog is closed first.
 * Any exception thrown while loading the config or sending is caught and shown as a long toast
 * with the error text.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.EmailSender
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.TipoEventoOrcamento
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AiOrcamentoSheetSendAction(
    private val scope: CoroutineScope,
    private val showConfirm: MutableState<Boolean>,
    private val context: Context,
    private val orc: Orcamento,
    private val tipoEnvio: MutableState<TipoEventoOrcamento>,
    private val mensagemAi: MutableState<String>,
    private val onSend: (TipoEventoOrcamento, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The dialog closes before the coroutine starts, so it is already gone while the send
        // runs.
        showConfirm.value = false
        scope.launch(Dispatchers.IO) {
            try {
                if (tipoEnvio.value == TipoEventoOrcamento.ENVIADO_EMAIL) {
                    val cfg = EmailConfigStore.load(context)
                    // Without a configured SMTP host the e-mail is silently skipped
                    if (cfg.host.isNotBlank()) {
                        val subj = context.getString(
                            R.string.od_default_subject_simple,
                            orc.numeroOrcamento,
                            orc.clienteNome
                        )
                        // The body is sent as HTML, so newlines become line breaks: "Olá\nValor"
                        // becomes "Olá<br>Valor".
                        val html = mensagemAi.value.replace("\n", "<br>")
                        EmailSender.send(cfg, orc.clienteEmail, orc.clienteNome, subj, html)
                        // The success callbacks run on Main, not on the IO thread that did the
                        // sending.
                        kotlinx.coroutines.withContext(Dispatchers.Main) {
                            AiOrcamentoSheetSendEmailAction(onSend, orc, mensagemAi)()
                        }
                    }
                } else {
                    // Every type other than ENVIADO_EMAIL goes by SMS to the client's phone, with
                    // the unconverted message text.
                    sendSmsCompat(context, orc.clientePhone, mensagemAi.value)
                    kotlinx.coroutines.withContext(Dispatchers.Main) {
                        onSmsSent(onSend, orc, mensagemAi)
                    }
                }
            } catch (ex: Exception) {
                // A null exception message is replaced with an empty string so the format argument
                // is always filled.
                kotlinx.coroutines.withContext(Dispatchers.Main) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.error_message, ex.message ?: ""),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
