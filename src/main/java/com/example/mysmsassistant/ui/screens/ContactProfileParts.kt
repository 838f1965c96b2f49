package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.EnvioCampanha
import com.example.mysmsassistant.models.Orcamento
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Route contact_profile/{phone}/{name}: phone and name come from this destination's back stack entry.
@Composable
fun ContactProfileScreen(navController: NavController) {
    // Read once on first composition because remember has no key. A missing phone or name becomes
    // an empty string instead of null.
    val args = remember { navController.currentBackStackEntry?.arguments }
    ContactProfileScreen(args?.getString("phone").orEmpty(), args?.getString("name").orEmpty(), navController)
}

// The profile's state, as its note dialog and top bar pieces read and write it.
internal fun getNoteText(state: MutableState<String>): String = state.value
internal fun setNoteText(state: MutableState<String>, value: String) { state.value = value }
internal fun getEditingNote(state: MutableState<ContactNote?>): ContactNote? = state.value
internal fun setEditingNote(state: MutableState<ContactNote?>, value: ContactNote?) { state.value = value }
internal fun setShowNoteDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getClientDbId(state: MutableState<String>): String = state.value

// Routes the contact profile opens, under the names AppNavigation registers.
sealed class Screen(val route: String) {
    object Permissions : Screen("main_screen")
    // The agenda has no route that takes a prefilled event.
    object EventoAdd : Screen("agenda_screen") {
        fun createRoute(prefillDate: String, prefillPhone: String, prefillName: String) = route
    }
    object OrcamentoAdd : Screen("create_orcamento_screen_cliente/{phone}") {
        /**
         * Only the phone reaches the route; clientId, name and titulo are not used. Uri.encode
         * keeps characters such as '/' or '+' inside the single {phone} segment.
         */
        fun createRoute(clientId: String, name: String, phone: String, titulo: String) = "create_orcamento_screen_cliente/${Uri.encode(phone)}"
    }
}

@Composable
internal fun ContactProfileEventoRowCard(ev: AgendaEvent, navController: NavController) {
    // Matching is exact and case-sensitive. Any other status, including an empty one, gets the
    // orange colour.
    val evColor = when (ev.status) {
        "Confirmado" -> Color(0xFF43A047)
        "Cancelado" -> Color(0xFFE53935)
        else -> Color(0xFFFB8C00)
    }
    // A tap opens the agenda screen in general, not this particular event.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { navController.navigate("agenda_screen") },
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) { AgendaEventCardContent(evColor = evColor, ev = ev)(this) }
}

@Composable
internal fun LazyItemScope.ContactProfileHistoricMessages(historico: List<EnvioCampanha>, navController: NavController) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.ec_sms_history_section), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        // An empty history shows only the placeholder. It is drawn with the outer LazyItemScope as
        // its receiver, hence this@.
        if (historico.isEmpty()) NoSmsSentText.content(this@ContactProfileHistoricMessages)
        historico.forEach { envio ->
            Card(Modifier.fillMaxWidth().clickable { navController.navigate("view_history_screen") }) {
                Column(Modifier.padding(12.dp)) {
                    Text(envio.nome, fontWeight = FontWeight.SemiBold)
                    Text("${envio.dataEnvio} · ${envio.tipoSms}", color = MaterialTheme.colorScheme.outline, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
internal fun ContactProfileOrcamentosSection(
    orcamentos: List<Orcamento>,
    name: String,
    phone: String,
    clientDbId: String,
    navController: NavController,
) {
    // The early return means the "view more" button below is never shown for an empty list.
    if (orcamentos.isEmpty()) {
        Text(stringResource(R.string.ec_no_quotes), color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        return
    }
    // Only the first three quotes, in list order, become cards. The button further down appears
    // only when there are more than three.
    orcamentos.take(3).forEach { orc ->
        Card(Modifier.fillMaxWidth().clickable { navController.navigate("orcamento_detail/${orc.id}") }) {
            Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("${orc.numeroOrcamento} ${orc.titulo}", modifier = Modifier.weight(1f))
                // format uses the default locale, so 12.5 shows as "12.50 €" or "12,50 €"
                // depending on the device.
                Text("%.2f €".format(orc.total), fontWeight = FontWeight.SemiBold)
            }
        }
    }
    if (orcamentos.size > 3) {
        TextButton(onClick = { navController.navigate("orcamentos_screen") }) { Text(stringResource(R.string.ec_view_more_quotes)) }
    }
}

// One client log entry: what happened, to whom and when, and the changed field if any.
@Composable
internal fun ClientLogCard(entry: DatabaseHelper.ClientLogEntry, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only the exact action "CREATE" gets the created label. Every other action, including
            // an empty one, reads as a change.
            Text(
                stringResource(if (entry.action == "CREATE") R.string.ec_client_created else R.string.ec_change_entry),
                fontWeight = FontWeight.SemiBold
            )
            Text("${entry.clientName} · ${entry.phone} · ${entry.ts}", color = MaterialTheme.colorScheme.outline, fontSize = 12.sp)
            // A field name that is empty or only whitespace skips the field detail block.
            if (entry.fieldName.isNotBlank()) ClientLogEntryContent(entry)
        }
    }
}

// The whole profile reloaded off the main thread, with loading on while it runs.
fun reloadContactProfile(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    db: DatabaseHelper,
    phone: String,
    historico: MutableState<List<EnvioCampanha>>,
    notas: MutableState<List<ContactNote>>,
    clientDbId: MutableState<String>,
    extraFields: MutableState<Map<String, String>>,
    agendaEvents: MutableState<List<AgendaEvent>>,
    clientEmail: MutableState<String>,
    clientLog: MutableState<List<DatabaseHelper.ClientLogEntry>>,
    orcamentosDoCliente: MutableState<List<Orcamento>>,
) {
    scope.launch {
        loading.value = true
        // The inner overload writes the states from the IO dispatcher. loading is set before and
        // after it on the scope's own dispatcher, so it stays true for the whole reload.
        withContext(Dispatchers.IO) {
            reloadContactProfile(db, phone, historico, notas, clientDbId, extraFields, agendaEvents, clientEmail, clientLog, orcamentosDoCliente)
        }
        loading.value = false
    }
}

internal fun setClientLog(state: MutableState<List<DatabaseHelper.ClientLogEntry>>, value: List<DatabaseHelper.ClientLogEntry>) {
    state.value = value
}
