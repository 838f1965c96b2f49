/*
 * Shows a screen for editing one campaign: it loads the campaign's name, message, clients, sends
 * and filters, lets the user change and save the name and message, and lists everything in a
 * scrollable area. One DatabaseHelper, bound to the resolved database name, is shared by the
 * loader, the save action, each client row and the delete confirmation. On entry, a LaunchedEffect
 * runs loadAll, which reads on the IO dispatcher and then writes the Compose state. Saving runs on
 * a plain Thread and posts its toasts and the reset of salvando back to the UI thread. The loading
 * and salvando flags gate the buttons while work is in flight.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.MainActivity
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EnvioCampanha
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tag shared by every log line in this screen, so a single logcat filter shows the load, save and
 * navigation traces together.
 */
private const val TAG_EC = "EDIT_CAMPAIGN"

/**
 * onDelete is not called directly here; it is only forwarded to confirmDelete when the user
 * confirms the dialog.
 */
@Composable
fun EditCampaignScreen(
    campaignId: Long,
    dbNameFromIntent: String?,
    onDelete: () -> Unit
) {
    val context = LocalContext.current

    // Base efetiva: SEMPRE garantir uma base consistente
    val activeDbName = remember(dbNameFromIntent) {
        // A null or blank intent value falls back to the selector, so both null and "   " resolve
        // to the active database name rather than an empty one.
        dbNameFromIntent?.takeIf { it.isNotBlank() } ?: DatabaseSelector.getActiveDbName(context)
    }

    // IMPORTANTE: helper NUNCA é null
    val helper = remember(activeDbName) {
        Log.d(TAG_EC, "Creating DatabaseHelper(db=$activeDbName)")
        // Keyed on activeDbName, so a helper is only recreated when the resolved name changes, and
        // loads, saves and deletes always target the same database.
        DatabaseHelper(context, activeDbName)
    }

    // Estados
    var nome      by remember { mutableStateOf("") }
    var mensagem  by remember { mutableStateOf("") }
    // This list keeps one instance for the screen's lifetime; loadAll clears and refills it in
    // place, and the same instance is handed to each client row.
    val clientes  = remember { mutableStateListOf<Map<String, String>>() }
    var enviados  by remember { mutableStateOf(listOf<EnvioCampanha>()) }
    var filtros   by remember { mutableStateOf(listOf<DatabaseHelper.FiltroCompleto>()) }
    var loading   by remember { mutableStateOf(true) }
    var salvando  by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Métricas
    val numerosEnviados: Set<String> = remember(enviados) { enviados.map { it.numero }.toSet() }
    val numerosEnviadosSet = numerosEnviados
    // A lista de clientes é sempre a mesma instância; o total acompanha o seu conteúdo
    val totalClientesUnicos: Int by remember {
        // derivedStateOf reads the snapshot list, so the count follows in-place edits; maps
        // without "phone_number" are skipped and repeated numbers count once, e.g. 1, 1 and a map
        // without a number give 1.
        derivedStateOf { clientes.mapNotNull { it["phone_number"] }.toSet().size }
    }

    // Loader
    suspend fun loadAll() {
        // Setting loading first disables Save and Delete until the finally block runs.
        loading = true
        Log.d(TAG_EC, "loadAll() campaignId=$campaignId db=$activeDbName")
        try {
            // All five reads run together on IO and come back as one value, so when any read
            // throws, none of the screen state is overwritten with partial results.
            val (nomeBD, msgBD, clientesBD, enviosBD, filtrosBD) = withContext(Dispatchers.IO) {
                // A missing name or message becomes an empty string, so the text fields never
                // receive null.
                val nome = helper.getNomeDaCampanha(campaignId) ?: ""
                val msg  = helper.getMensagemDaCampanha(campaignId) ?: ""
                val clientes = helper.getClientesDaCampanha(campaignId)
                val envios = helper.getEnviosDaCampanha(campaignId)
                val filtros = helper.getFiltrosDaCampanhaCompleto(campaignId)
                Quintuple(nome, msg, clientes, envios, filtros)
            }
            nome = nomeBD
            mensagem = msgBD
            // Clearing and refilling keeps the same list instance, which the derived client count
            // and the client rows depend on.
            clientes.clear()
            clientes.addAll(clientesBD)
            enviados = enviosBD
            filtros = filtrosBD
            Log.i(TAG_EC, "Loaded campaignId=$campaignId db=$activeDbName | clients=${clientes.size} | msgs=${enviados.size} | filters=${filtros.size}")
        } catch (e: Exception) {
            Log.e(TAG_EC, "Error loadAll() -> ${e.message}", e)
            // An exception raised inside withContext is caught here, back on the effect's context,
            // so the Toast is shown outside the IO dispatcher.
            Toast.makeText(context, context.getString(R.string.error_message, e.message ?: ""), Toast.LENGTH_LONG).show()
        } finally {
            // Runs on success and on failure, so the progress bar is always removed and the
            // buttons are enabled again.
            loading = false
        }
    }

    // Restarts, cancelling the previous load, whenever the campaign id or the resolved database
    // name changes.
    LaunchedEffect(campaignId, activeDbName) {
        loadAll()
    }

    // UI
    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.vc_edit_campaign_title),
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(6.dp))

        // Debug
        Text(
            text = stringResource(
                R.string.ec_debug_info,
                activeDbName, campaignId, clientes.size, enviados.size, loading.toString()
            ),
            style = MaterialTheme.typography.labelSmall
        )
        Spacer(modifier = Modifier.height(12.dp))

        // The progress bar is shown only while a load is in progress.
        if (loading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(12.dp))
        }

        // Nome
        OutlinedTextField(
            value = nome,
            onValueChange = { nome = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.campaign_name)) }
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Mensagem (multiline)
        OutlinedTextField(
            value = mensagem,
            onValueChange = { mensagem = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp),
            label = { Text(stringResource(R.string.campaign_message)) },
            maxLines = 6
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Enviados
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // Shows distinct numbers already sent next to distinct client numbers, e.g. 2 and
                // 5 when two of five unique clients have a recorded send.
                Text(
                    text = stringResource(
                        R.string.vc_text_sent_count,
                        numerosEnviadosSet.size,
                        totalClientesUnicos
                    ),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Botão Salvar (acima da lista)
        Button(
            onClick = {
                if (salvando) return@Button
                salvando = true
                Log.d(TAG_EC, "Saving changes campaignId=$campaignId db=$activeDbName name='$nome' msgLen=${mensagem.length}")
                Thread {
                    // The database writes run off the main thread; Toasts and the salvando state
                    // change are posted back through this activity's runOnUiThread.
                    val activity = context as? ComponentActivity
                    try {
                        // Name and message are written in two separate calls, so a failure in the
                        // message update comes after the name update has already been applied.
                        helper.atualizarNomeDaCampanha(campaignId, nome)
                        helper.atualizarMensagemDaCampanha(campaignId, mensagem)
                        Log.i(TAG_EC, "Saved campaignId=$campaignId db=$activeDbName")
                        activity?.runOnUiThread {
                            Toast.makeText(context, context.getString(R.string.vc_toast_campaign_updated), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.e(TAG_EC, "Error saving -> ${e.message}", e)
                        activity?.runOnUiThread {
                            Toast.makeText(context, context.getString(R.string.error_message, e.message ?: ""), Toast.LENGTH_LONG).show()
                        }
                    } finally {
                        // Resetting salvando in finally re-enables Save after both success and
                        // failure; together with the early return above, this keeps a second tap
                        // from starting a parallel save.
                        activity?.runOnUiThread { salvando = false }
                    }
                }.start()
            },
            enabled = !loading && !salvando
        ) {
            Text(stringResource(R.string.save_changes))
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Área rolável
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(bottom = 12.dp)
        ) {
            // Cabeçalho: Clientes
            item {
                // The header receives the live client list, so it recomposes whenever loadAll
                // refills it.
                clientsHeaderItem(clientes)
            }

            // Linhas de clientes
            items(clientes.size) { idx ->
                val cliente = clientes[idx]
                // Each row gets the shared helper, context and list instance, so a row works
                // against the same database as the rest of the screen.
                clientRow(
                    cliente = cliente,
                    campaignId = campaignId,
                    activeDbName = activeDbName,
                    helper = helper,
                    context = context,
                    clientes = clientes
                )
            }

            // Cabeçalho: Mensagens
            item {
                // The messages section uses the enviados snapshot from the last successful load.
                messagesHeaderItem(enviados)
            }

            // Linhas de mensagens
            items(enviados.size) { i ->
                messageRow(enviados[i])
            }

            // Cabeçalho: Filtros
            item {
                // Filters come last and are passed as the complete filter objects read by loadAll.
                filtersItem(filtros)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Botão Apagar campanha (vermelho)
        Button(
            onClick = { showDeleteDialog = true },
            enabled = !loading,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error
            )
        ) {
            Text(stringResource(R.string.delete_campaign))
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Botão Voltar
        Button(
            onClick = {
                Log.d(TAG_EC, "Back to MainActivity")
                context.startActivity(Intent(context, MainActivity::class.java))
            }
        ) {
            Text(stringResource(R.string.back_to_main))
        }

        // Dialog de confirmar exclusão
        if (showDeleteDialog) {
            // Tapping outside the dialog or choosing No only hides it; choosing Yes passes the
            // same helper, database name and onDelete to confirmDelete and then hides the dialog.
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmDelete(
                            campaignId = campaignId,
                            activeDbName = activeDbName,
                            helper = helper,
                            context = context,
                            onDelete = onDelete
                        )
                        showDeleteDialog = false
                    }) {
                        Text(stringResource(R.string.yes))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteDialog = false }) {
                        Text(stringResource(R.string.no))
                    }
                },
                title = { Text(stringResource(R.string.confirm_delete_title)) },
                text = { Text(stringResource(R.string.confirm_delete_message)) }
            )
        }
    }
}
