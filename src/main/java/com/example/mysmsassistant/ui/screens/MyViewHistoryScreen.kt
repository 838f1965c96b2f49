/*
 * Builds the sent-history screen as two tabs over one DatabaseHelper. Each tab switch relaunches
 * ViewHistoryTabReloader with both tabs' loading flags and result holders. The top bar's
 * HistoryActions gets the very same holders, so both share the state the lists read. Tab 0 shows
 * the counters and one CampaignHistoryCard per campaign; expansion is a single shared expandedId,
 * and an expanded card reads that campaign's clients from the clientesDetalhe cache. Tab 1 filters
 * the loaded change log in memory by two optional day bounds, picked through showLogDatePicker on
 * the main-thread Handler.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import java.time.LocalDate
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the date dialog on the main thread, starting on initial, and hands on the picked day.
 */
internal fun showLogDatePicker(mainHandler: Handler, context: Context, initial: LocalDate, onPicked: (LocalDate) -> Unit) {
    // Calendar months start at 0 while LocalDate months start at 1, so a monthValue of 3 is set as
    // Calendar month 2; only the day fields are replaced, and the instance keeps the current time
    // of day.
    val calendar = Calendar.getInstance().apply { set(initial.year, initial.monthValue - 1, initial.dayOfMonth) }
    // The picked value is read with LocalDate.parse, so the opener must hand back ISO text of the
    // form yyyy-MM-dd or parse throws DateTimeParseException inside the callback.
    mainHandler.post(DatePickerOpener(context, calendar) { onPicked(LocalDate.parse(it)) })
}

/**
 * Sent history: the campaigns with their sends and today's, this month's and all-time SMS counts (tab 0),
 * and the client change log filtered by a date range (tab 1).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyViewHistoryScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Created once per screen entry with the database name active at that moment; switching the
    // active database while this screen stays composed does not rebind the helper.
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    // One Handler on the main looper, kept across recompositions and shared by both date buttons.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    val selectedTab = remember { mutableStateOf(0) }
    val loadingCamp = remember { mutableStateOf(false) }
    val campanhas = remember { mutableStateOf<List<CampaignStats>>(emptyList()) }
    val totalSmsHoje = remember { mutableStateOf(0) }
    val totalSmsMes = remember { mutableStateOf(0) }
    val totalSmsGeral = remember { mutableStateOf(0) }
    val loadingLog = remember { mutableStateOf(false) }
    val clientLog = remember { mutableStateOf<List<DatabaseHelper.ClientLogEntry>>(emptyList()) }
    // A single id, so opening one campaign closes any other; null means every card is collapsed.
    val expandedId = remember { mutableStateOf<Long?>(null) }
    // Clients per campaign id; an expanded campaign whose id is not yet in the map shows an empty
    // client list.
    val clientesDetalhe = remember { mutableStateOf<Map<Long, List<Map<String, String>>>>(emptyMap()) }
    // A null bound leaves that side of the date filter open.
    val logDateFrom = remember { mutableStateOf<LocalDate?>(null) }
    val logDateTo = remember { mutableStateOf<LocalDate?>(null) }

    // Keyed on the tab index, so a new reloader is built and invoked on first composition and on
    // every tab change; a change while one is still running cancels the old effect coroutine.
    LaunchedEffect(selectedTab.value) {
        ViewHistoryTabReloader(selectedTab, scope, loadingCamp, db, campanhas, totalSmsHoje, totalSmsMes, totalSmsGeral, loadingLog, clientLog)()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.history_title)) },
                navigationIcon = { NavigationIcon(navController)() },
                actions = { HistoryActions(selectedTab, scope, loadingCamp, db, campanhas, totalSmsHoje, totalSmsMes, totalSmsGeral, loadingLog, clientLog) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = selectedTab.value) {
                Tab(selectedTab.value == 0, { selectedTab.value = 0 }, text = { Text(stringResource(R.string.vhs_sent)) })
                Tab(selectedTab.value == 1, { selectedTab.value = 1 }, text = { Text(stringResource(R.string.changes)) })
            }
            // One bar serves both tabs: it shows while either load is in progress, even the one
            // belonging to the hidden tab.
            if (loadingCamp.value || loadingLog.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (selectedTab.value == 0) {
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { SummaryRow(totalSmsHoje, totalSmsMes, totalSmsGeral) }
                    item { CampaignCountLabel(campanhas) }
                    // The empty message waits for loading to finish, so it does not flash before
                    // the campaigns arrive.
                    if (campanhas.value.isEmpty() && !loadingCamp.value) item { Text(stringResource(R.string.vhs_no_campaigns_yet)) }
                    // Lazy list keys must be unique, so CampaignIdKey has to give a distinct key
                    // per campaign or the list throws at runtime.
                    items(campanhas.value, key = { CampaignIdKey(it) }) { camp ->
                        CampaignHistoryCard(camp, expandedId, clientesDetalhe, scope, db, navController, context)
                    }
                }
            } else {
                Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The from button starts its dialog on the chosen from day, or on today when
                    // none is set, and stores the picked day straight into logDateFrom.
                    OutlinedButton(
                        onClick = { showLogDatePicker(mainHandler, context, logDateFrom.value ?: LocalDate.now()) { logDateFrom.value = it } },
                        content = FromDateButtonContent(logDateFrom)
                    )
                    // The to bound goes through OpenLogDatePicker instead, and ClearLogDates
                    // receives both bound holders.
                    OutlinedButton(onClick = OpenLogDatePicker(logDateTo, mainHandler, context), content = ToDateButtonContent(logDateTo))
                    TextButton(onClick = ClearLogDates(logDateFrom, logDateTo)) { Text(stringResource(R.string.vhs_clear)) }
                }
                // ts is "yyyy-MM-dd HH:mm:ss", so its first ten characters are the entry's day.
                val filtered = clientLog.value.filter { entry ->
                    val day = entry.ts.take(10)
                    (logDateFrom.value == null || day >= logDateFrom.value.toString()) &&
                        (logDateTo.value == null || day <= logDateTo.value.toString())
                }
                // Both bounds are inclusive and compared as text, which for yyyy-MM-dd orders like
                // the dates themselves: with the from bound on the 1st of a month and the to bound
                // on the 5th, entries of the 1st and of the 5th both stay. The empty message shows
                // only once loading ends, and the list below is still composed, just empty.
                if (filtered.isEmpty() && !loadingLog.value) Text(stringResource(R.string.vhs_no_changes_found), Modifier.padding(16.dp))
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = ClientLogListContent(filtered, navController))
            }
        }
    }
}

/**
 * One campaign: its sends against its clients, the delivery rate, the send screen for its pending clients, and on
 * tap its clients with their send state.
 */
@Composable
private fun CampaignHistoryCard(
    camp: CampaignStats,
    expandedId: MutableState<Long?>,
    clientesDetalhe: MutableState<Map<Long, List<Map<String, String>>>>,
    scope: CoroutineScope,
    db: DatabaseHelper,
    navController: NavController,
    context: Context
) {
    // True only for the one card whose id matches expandedId.
    val isExp = expandedId.value == camp.id
    Card(Modifier.fillMaxWidth().clickable(onClick = ToggleCampaignExpansion(isExp, camp, expandedId, clientesDetalhe, scope, db))) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(camp.nome, fontWeight = FontWeight.Bold)
            Text(camp.dataCriacao, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
            // Example: 10 clients with 7 sent and 3 pending reads as 7/10 with a pending count of
            // 3.
            Text("${stringResource(R.string.vhs_sent)}: ${camp.totalEnviados}/${camp.totalClientes} · ${stringResource(R.string.vhs_pending)}: ${camp.naoEnviados}")
            Text("${stringResource(R.string.vhs_delivery_rate)}: ${camp.taxaEntrega}%")
            // Completed needs at least one client and nothing pending. A campaign with no clients
            // at all shows neither the completed label nor the resend button, and one with pending
            // clients gets the button instead.
            if (camp.totalClientes > 0 && camp.naoEnviados == 0) Text(stringResource(R.string.vhs_campaign_completed), color = MaterialTheme.colorScheme.primary)
            else if (camp.naoEnviados > 0) TextButton(onClick = OpenCampaignSend(navController, context, camp)) { Text(stringResource(R.string.vhs_resend_pending)) }
            if (isExp) {
                Text(stringResource(R.string.vhs_campaign_clients), fontWeight = FontWeight.SemiBold)
                // Each client row is a column map: sms_enviado equal to "1" marks it sent, shown
                // with its data_envio_real. Any other value or a missing key counts as pending,
                // and a missing name or phone prints as nothing.
                clientesDetalhe.value[camp.id].orEmpty().forEach { c ->
                    val estado = if (c["sms_enviado"] == "1") "${stringResource(R.string.vhs_sent_at)} ${c["data_envio_real"]}" else stringResource(R.string.vhs_pending)
                    Text("${c["name"].orEmpty()} ${c["phone_number"].orEmpty()} · $estado", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
