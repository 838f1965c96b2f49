/*
 * Compose pieces for a campaign-editing list: two section headers, a row per client and per sent
 * message, a plain listing of the filters, and a delete step. The headers always show their title
 * and add a note only when their list is empty. clientRow and confirmDelete are the only parts
 * that change data. Both write through DatabaseHelper first and then tell the user with a toast.
 * clientRow also edits the caller's list in place, so a removed row only disappears from the
 * screen if that list is one Compose observes.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.EnvioCampanha

/** The five values that EditCampaignScreen reads in one go: name, message, clients, sends, filters. */
internal data class Quintuple<A, B, C, D, E>(val first: A, val second: B, val third: C, val fourth: D, val fifth: E)

@Composable
internal fun clientsHeaderItem(clientes: List<Map<String, String>>) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(stringResource(R.string.vc_label_clients_in_campaign), style = MaterialTheme.typography.titleMedium)
        if (clientes.isEmpty()) Text(stringResource(R.string.ec_no_clients_found), style = MaterialTheme.typography.bodySmall)
    }
}

/** A client of the campaign; removing it excludes its number from the campaign and drops it from the list. */
@Composable
internal fun clientRow(
    cliente: Map<String, String>,
    campaignId: Long,
    activeDbName: String,
    helper: DatabaseHelper,
    context: Context,
    clientes: MutableList<Map<String, String>>
) {
    // A client without a phone_number key gets an empty number here. The log line, the database
    // call and the list filter below all use that value.
    val numero = cliente["phone_number"] ?: ""
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("${cliente["name"] ?: ""} · $numero", Modifier.weight(1f))
        // The database is updated before the in-memory list. Every list entry with the same number
        // is removed, so duplicated numbers vanish together.
        TextButton(onClick = {
            Log.d("EDIT_CAMPAIGN", "Removing $numero from campaignId=$campaignId db=$activeDbName")
            helper.removerClienteDaCampanha(campaignId, numero)
            clientes.removeAll { it["phone_number"] == numero }
            Toast.makeText(context, context.getString(R.string.vc_toast_client_removed), Toast.LENGTH_SHORT).show()
        }) { Text(stringResource(R.string.vc_button_remove_client)) }
    }
}

@Composable
internal fun messagesHeaderItem(enviados: List<EnvioCampanha>) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(stringResource(R.string.vc_label_messages_sent), style = MaterialTheme.typography.titleMedium)
        if (enviados.isEmpty()) Text(stringResource(R.string.ec_no_sms_sent), style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun messageRow(envio: EnvioCampanha) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text("${envio.nome} · ${envio.numero}")
        Text("${envio.dataEnvio} · ${envio.tipoSms}", style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
internal fun filtersItem(filtros: List<DatabaseHelper.FiltroCompleto>) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(stringResource(R.string.ec_filters_count), style = MaterialTheme.typography.titleMedium)
        // Each filter becomes one line of column, operator and value joined by spaces. With no
        // filters, only the heading shows.
        filtros.forEach { Text("${it.coluna} ${it.operador} ${it.valor}", style = MaterialTheme.typography.bodySmall) }
    }
}

/** Marks the campaign deleted (its sends stay in the history), says so and hands over to onDelete. */
internal fun confirmDelete(campaignId: Long, activeDbName: String, helper: DatabaseHelper, context: Context, onDelete: () -> Unit) {
    Log.d("EDIT_CAMPAIGN", "Deleting campaignId=$campaignId db=$activeDbName")
    helper.softDeleteCampanha(campaignId)
    Toast.makeText(context, context.getString(R.string.vc_toast_campaign_deleted), Toast.LENGTH_SHORT).show()
    // onDelete runs only after the database call and the toast, so whatever the caller does next
    // sees the campaign already marked.
    onDelete()
}
