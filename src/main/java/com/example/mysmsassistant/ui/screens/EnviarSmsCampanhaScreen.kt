/*
 * Everything runs on the main thread. The message and the clients are read from the active
 * database during the first composition, and each send, record and reread happens inside a click
 * handler. enviar handles one client end to end. Both buttons reread the clients afterwards, so
 * the sent marks on screen come from the database rather than from local bookkeeping. The log of
 * outcomes lives only in memory and is shown after the clients in the same scrolling list.
 */
package com.example.mysmsassistant.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector

/**
 * Envio de uma campanha SMS: a mensagem da campanha, com cada {coluna} trocada pelo valor do
 * cliente, vai a cada cliente da campanha; cada envio fica registado em campanha_envios.
 * "Enviar a todos" salta quem já recebeu; o botão de um cliente envia-lhe de novo.
 */
@Composable
fun EnviarSmsCampanhaScreen(campanhaId: Long, nomeCampanha: String) {
    val context = LocalContext.current
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val mensagem = remember { db.getMensagemDaCampanha(campanhaId) ?: "" }
    val clientes = remember { mutableStateOf(db.getClientesDaCampanhaComEstado(campanhaId)) }
    val query = remember { mutableStateOf("") }
    val log = remember { mutableStateListOf<String>() }
    // Resolved here because enviar runs from click handlers, outside composition, where
    // stringResource cannot be called.
    val defaultName = stringResource(R.string.esms_default_client_name)

    fun enviar(cliente: Map<String, String>) {
        val phone = cliente["phone_number"] ?: ""
        val nome = cliente["name"]?.takeIf { it.isNotBlank() } ?: defaultName
        try {
            // Every entry of the client map is tried as a tag, not only the name. With the message
            // "Hi {name}" and name = "X", the fold yields "Hi X". Keys such as phone_number or
            // sms_enviado are replaced the same way if the message contains them.
            val texto = removerAcentos(cliente.entries.fold(mensagem) { acc, (chave, valor) -> acc.replace("{$chave}", valor) })
            sendSmsCompat(context, phone, texto)
            // Recorded only after the send call returns. The part count is one per started block
            // of 160 characters: 160 gives 1, 161 gives 2 and 321 gives 3, and an empty text
            // counts as 1.
            db.registrarEnvioSmsParaCampanha(campanhaId, phone, nome, texto, "sms", if (texto.isEmpty()) 1 else (texto.length - 1) / 160 + 1)
            log.add("${context.getString(R.string.esms_yes_icon)} $nome · $phone: ${context.getString(R.string.esms_sent_success)}")
        } catch (e: Exception) {
            // Any exception from building, sending or recording ends up here. A send that went out
            // but failed to be recorded is therefore also logged as an error.
            log.add("${context.getString(R.string.esms_no_icon)} $nome · $phone: ${context.getString(R.string.esms_sent_error_log)} ${e.message ?: ""}")
            Toast.makeText(context, context.getString(R.string.esms_sent_error), Toast.LENGTH_SHORT).show()
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${stringResource(R.string.esms_campaign_label)}: $nomeCampanha", style = MaterialTheme.typography.titleLarge)
        Text(mensagem, style = MaterialTheme.typography.bodySmall)
        val enviados = clientes.value.count { it["sms_enviado"] == "1" }
        Text("${stringResource(R.string.esms_sent_label)}: $enviados / ${clientes.value.size}")
        // Clients whose sms_enviado is exactly "1" are only logged; the rest are sent one after
        // another, and the list is reread once at the end. The completion toast appears whether or
        // not some sends failed.
        Button(onClick = {
            clientes.value.forEach { c ->
                if (c["sms_enviado"] == "1") log.add("${c["name"] ?: defaultName} · ${c["phone_number"]}: ${context.getString(R.string.esms_already_sent_log)}")
                else enviar(c)
            }
            clientes.value = db.getClientesDaCampanhaComEstado(campanhaId)
            Toast.makeText(context, context.getString(R.string.esms_campaign_completed), Toast.LENGTH_SHORT).show()
        }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.esms_send_all)) }
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), placeholder = { Text(stringResource(R.string.esms_search_placeholder)) }, singleLine = true)
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A blank query shows everyone. Otherwise the name matches ignoring case and the phone
            // number by plain substring; log lines are never filtered.
            items(clientes.value.filter { c ->
                query.value.isBlank() || (c["name"] ?: "").contains(query.value, true) || (c["phone_number"] ?: "").contains(query.value)
            }) { c ->
                val sent = c["sms_enviado"] == "1"
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(if (sent) R.string.esms_yes_icon else R.string.esms_no_icon), Modifier.padding(end = 8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(c["name"]?.takeIf { it.isNotBlank() } ?: defaultName)
                        Text(c["phone_number"] ?: "", style = MaterialTheme.typography.bodySmall)
                        if (sent) Text("${stringResource(R.string.esms_sent_to_info)} ${c["data_envio_real"]}", style = MaterialTheme.typography.labelSmall)
                    }
                    // Sends even when the client already has a send recorded; only the button
                    // label changes.
                    OutlinedButton(onClick = {
                        enviar(c)
                        clientes.value = db.getClientesDaCampanhaComEstado(campanhaId)
                    }) { Text(stringResource(if (sent) R.string.esms_already_sent_button else R.string.esms_send_single)) }
                }
            }
            items(log) { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
