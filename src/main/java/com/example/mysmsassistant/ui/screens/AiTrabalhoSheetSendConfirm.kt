/*
 * Handles confirmation of the AI message. It hides the prompt, then sends the message to the job's
 * client in the background, by email when confirmEmail is set and by SMS otherwise. Success and
 * failure are reported on the main thread.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.EmailSender
import com.example.mysmsassistant.models.Trabalho
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AiTrabalhoSheetSendConfirm(
    private val scope: CoroutineScope,
    private val showConfirm: MutableState<Boolean>,
    private val context: Context,
    private val trabalho: Trabalho,
    private val confirmEmail: MutableState<Boolean>,
    private val mensagemAi: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        run {
            // The prompt is hidden before sending starts, so it closes even when the send later
            // fails.
            setShowConfirm(showConfirm, false)
            // Loading the config and sending run on the IO dispatcher, which keeps this work off
            // the UI thread.
            scope.launch(Dispatchers.IO) {
                try {
                    if (getConfirmEmail(confirmEmail)) {
                        val cfg = EmailConfigStore.load(context)
                        // With a blank host, no email is sent and no toast is shown.
                        if (cfg.host.isNotBlank()) {
                            // The subject joins the job number and client name. Newlines become
                            // <br> so that line breaks survive in the HTML body.
                            EmailSender.send(
                                config = cfg,
                                toEmail = trabalho.clienteEmail,
                                toName = trabalho.clienteNome,
                                subject = "${trabalho.numero} – ${trabalho.clienteNome}",
                                htmlBody = getMensagemAi(
                                    mensagemAi,
                                ).replace("\n", "<br>"),
                            )
                            withContext(Dispatchers.Main) { showEmailSentToast(context) }
                        }
                    } else {
                        sendSmsCompat(context, trabalho.clientePhone, getMensagemAi(mensagemAi))
                        withContext(Dispatchers.Main) { onSmsSent(context) }
                    }
                } catch (e: Exception) {
                    // Exceptions from loading the config or from either send path end up here. The
                    // error is shown on the main thread.
                    withContext(Dispatchers.Main) { onSendError(context, e) }
                }
            }
        }
    }
}
