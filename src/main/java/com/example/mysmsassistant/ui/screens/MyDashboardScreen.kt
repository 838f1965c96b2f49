package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.ItemVendaStats
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ── State helpers of the dashboard's period bar and pickers ──
internal fun MutableState<QuickPeriod?>.writeActiveQuick(period: QuickPeriod?) { value = period }
internal fun MutableState<LocalDate>.readDateFrom(): LocalDate = value
internal fun MutableState<LocalDate>.writeDateFrom(date: LocalDate) { value = date }
internal fun MutableState<LocalDate>.readDateTo(): LocalDate = value
internal fun MutableState<LocalDate>.writeDateTo(date: LocalDate) { value = date }
internal fun MutableState<LocalDate?>.readPendingCustomFrom(): LocalDate? = value
internal fun MutableState<LocalDate?>.writePendingCustomFrom(date: LocalDate?) { value = date }
internal fun MutableState<String?>.writeShowPickerFor(target: String?) { value = target }
/**
 * Day, month and two-digit year, each zero-padded, split by slashes.
 */
internal fun LocalDate.fmtShort(): String = format(DateTimeFormatter.ofPattern("dd/MM/yy"))

/**
 * The when covers every QuickPeriod, so a new constant will not compile until it gets a label
 * here.
 */
internal fun QuickPeriod.quickPeriodLabel(context: Context): String = context.getString(
    when (this) {
        QuickPeriod.HOJE -> R.string.ag_today
        QuickPeriod.SEMANA -> R.string.ds_7_days
        QuickPeriod.MES -> R.string.ds_30_days
        QuickPeriod.TRIMESTRE -> R.string.ds_90_days
        QuickPeriod.ANO -> R.string.ds_1_year
    }
)

/**
 * Loads the figures of from..to off the main thread into data, with loading up meanwhile.
 */
internal fun CoroutineScope.loadData(
    loading: MutableState<Boolean>, db: DatabaseHelper, data: MutableState<DashboardData>, from: LocalDate, to: LocalDate
) {
    // The indicator is raised before the query starts and lowered after the result is stored.
    launch {
        loading.value = true
        // Only the query runs on Dispatchers.IO. The assignment runs back on the scope's own
        // dispatcher once withContext returns.
        data.value = withContext(Dispatchers.IO) { loadDashboardData(from, to, db) }
        loading.value = false
    }
}

/**
 * String.format uses the default locale, so 12.5 shows as "12.50 €" or "12,50 €" depending on it.
 */
private fun euros(v: Double) = "%.2f €".format(v)

/**
 * Dashboard: a quick period or a custom range picked with the date pickers, and six tabs of figures for it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyDashboardScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val db = remember { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    val selectedTab = remember { mutableStateOf(0) }
    val activeQuick = remember { mutableStateOf<QuickPeriod?>(null) }
    val dateFrom = remember { mutableStateOf(LocalDate.now()) }
    val dateTo = remember { mutableStateOf(LocalDate.now()) }
    val loading = remember { mutableStateOf(false) }
    val data = remember { mutableStateOf(DashboardData()) }
    val pendingCustomFrom = remember { mutableStateOf<LocalDate?>(null) }
    val showPickerFor = remember { mutableStateOf<String?>(null) }

    // The dashboard opens on the MES quick period. The first load is done by that same action.
    LaunchedEffect(Unit) { QuickPeriodSelectAction(QuickPeriod.MES, activeQuick, dateFrom, dateTo, scope, loading, db, data)() }

    showPickerFor.value?.let { target ->
        key(target) {
            // A target ending in "to" edits the end date. Any other target starts from the pending
            // custom start, or else the current start.
            val initial = if (target.endsWith("to")) dateTo.value else pendingCustomFrom.value ?: dateFrom.value
            // toEpochDay times 86 400 000 gives UTC midnight of that day in milliseconds, the form
            // the Material3 date picker works in. Epoch day 1 gives 86 400 000.
            val pickerState = rememberDatePickerState(initialSelectedDateMillis = initial.toEpochDay() * 86_400_000L)
            DatePickerDialog(
                onDismissRequest = ClosePickerAction(showPickerFor),
                confirmButton = {
                    TextButton(DatePickerConfirmAction(pickerState, target, dateTo, activeQuick, dateFrom, scope, loading, db, data, pendingCustomFrom, showPickerFor)) {
                        Text(stringResource(R.string.confirm))
                    }
                },
                dismissButton = { TextButton(ClosePickerAction(showPickerFor)) { Text(stringResource(R.string.cancel)) } }
            ) { DatePicker(pickerState) }
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.dashboard)) }, navigationIcon = { NavigationIcon(navController)() }) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // horizontalScroll comes before padding, so the padding scrolls with the chips and the
            // background stays fixed across the full width.
            Row(
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary).horizontalScroll(rememberScrollState()).padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                QuickPeriod.entries.forEach { period ->
                    val sel = activeQuick.value == period
                    Surface(
                        Modifier.clickable(onClick = QuickPeriodSelectAction(period, activeQuick, dateFrom, dateTo, scope, loading, db, data)),
                        shape = RoundedCornerShape(20.dp),
                        color = if (sel) Color.White else Color.White.copy(alpha = 0.2f)
                    ) { QuickPeriodLabelContent(period, sel, context)() }
                }
                // The custom range chip counts as selected whenever no quick period is active.
                val sel = activeQuick.value == null
                Surface(
                    Modifier.clickable(onClick = OpenCustomFromPickerAction(showPickerFor)),
                    shape = RoundedCornerShape(20.dp),
                    color = if (sel) Color.White else Color.White.copy(alpha = 0.2f)
                ) { CustomRangeRowContent(sel, dateFrom, dateTo)() }
            }
            // Tab indices 0 to 5 must stay in the same order as the branches of the when below.
            ScrollableTabRow(selectedTabIndex = selectedTab.value, edgePadding = 8.dp) {
                Tab(selectedTab.value == 0, dashboardSelectTab0(selectedTab), text = { Text(stringResource(R.string.ds_tab_general)) })
                Tab(selectedTab.value == 1, dashboardSelectTab1(selectedTab), text = { Text(stringResource(R.string.ds_tab_messages)) })
                Tab(selectedTab.value == 2, dashboardSelectTab2(selectedTab), text = { Text(stringResource(R.string.ds_tab_clients)) })
                Tab(selectedTab.value == 3, dashboardSelectTab3(selectedTab), text = { Text(stringResource(R.string.ds_tab_quotes)) })
                Tab(selectedTab.value == 4, dashboardSelectTab4(selectedTab), text = { Text(stringResource(R.string.ds_tab_jobs)) })
                Tab(selectedTab.value == 5, dashboardSelectTab5(selectedTab), text = { Text(stringResource(R.string.ds_tab_products)) })
            }
            // The bar shows above the list while the previous figures stay on screen until the new
            // ones arrive.
            if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // Read once, so every tab builder in this pass sees the same data.
            val d = data.value
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The empty items at each end take no height, but spacedBy adds 8 dp beside each
                // one, leaving a gap above the first row and below the last.
                item { }
                // Index 5 and any other value fall through to the products tab.
                when (selectedTab.value) {
                    0 -> generalTab(d, navController)
                    1 -> messagesTab(d)
                    2 -> clientsTab(d, data)
                    3 -> quotesTab(d)
                    4 -> jobsTab(d)
                    else -> productsTab(d)
                }
                item { }
            }
        }
    }
}

@Composable
private fun MetricCards(metrics: List<MetricInfo>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Cards go in pairs. Five metrics give rows of 2, 2 and 1.
        metrics.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { m ->
                    Card(Modifier.weight(1f)) {
                        Column(Modifier.padding(12.dp)) {
                            Icon(m.icon, null, tint = m.color)
                            Text(m.value, color = m.color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            Text(m.label, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
                // An empty column with the same weight keeps a lone card at half width instead of
                // spanning the row.
                if (row.size == 1) Column(Modifier.weight(1f)) { }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) = Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

@Composable
private fun BarRow(label: String, value: String, progress: () -> Float, color: Color = MaterialTheme.colorScheme.primary) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f))
            Text(value, fontWeight = FontWeight.SemiBold)
        }
        // Uses the LinearProgressIndicator overload that takes the progress as a lambda.
        LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth(), color = color)
    }
}

/**
 * parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for text it
 * cannot parse.
 */
private fun color(hex: String) = Color(android.graphics.Color.parseColor(hex))

private fun LazyListScope.generalTab(d: DashboardData, navController: NavController) {
    item {
        MetricCards(listOf(
            MetricInfo(d.totalClientes.toString(), stringResource(R.string.ds_total_clients), Icons.Default.Person, Color(0xFF1E88E5)),
            MetricInfo(d.clientesNoPeriodo.toString(), stringResource(R.string.ds_new_clients), Icons.Default.Person, Color(0xFF43A047)),
            MetricInfo(d.smsPeriodo.toString(), stringResource(R.string.ds_sms_sent), Icons.Default.Send, Color(0xFF8E24AA)),
            MetricInfo(d.emailsPeriodo.toString(), stringResource(R.string.ds_emails_sent), Icons.Default.Email, Color(0xFFF4511E)),
            MetricInfo(d.orcamentosNoPeriodo.toString(), stringResource(R.string.ds_quotes_created), Icons.Default.List, Color(0xFF00897B)),
            MetricInfo(d.trabalhosNoPeriodo.toString(), stringResource(R.string.ds_jobs_section), Icons.Default.Build, Color(0xFF6D4C41))
        ))
    }
    item { SectionTitle(stringResource(R.string.ds_shortcuts_section)) }
    item { Button(onClick = dashboardOpenBudgets(navController)) { Text(stringResource(R.string.ds_quotes_section)) } }
    item { SectionTitle(stringResource(R.string.ds_overdue_followups)) }
    // The empty message and the follow-up rows never show together, because both depend on the
    // same list being empty.
    if (d.followUpsPendentes.isEmpty()) item { Text(stringResource(R.string.ds_no_overdue_followups)) }
    d.followUpsPendentes.forEach { f -> item { Text("${f.scheduledAt} · ${f.phone} · ${f.note}") } }
}

private fun LazyListScope.messagesTab(d: DashboardData) {
    item {
        MetricCards(listOf(
            MetricInfo(d.smsPeriodo.toString(), stringResource(R.string.ds_sms_sent), Icons.Default.Send, Color(0xFF8E24AA)),
            MetricInfo(d.emailsPeriodo.toString(), stringResource(R.string.ds_emails_sent), Icons.Default.Email, Color(0xFFF4511E)),
            MetricInfo(d.campanhasAtivas.toString(), stringResource(R.string.ds_active_campaigns), Icons.Default.Notifications, Color(0xFF1E88E5))
        ))
    }
    item { SectionTitle(stringResource(R.string.ds_totals_section)) }
    item { Text("${stringResource(R.string.ds_sms_sent)}: ${d.totalSms} · ${stringResource(R.string.ds_emails_sent)}: ${d.totalEmails}") }
    item { SectionTitle(stringResource(R.string.ds_sends_chart_section)) }
    if (d.enviosPorDia.isEmpty()) item { Text(stringResource(R.string.ds_no_sends_period)) }
    // Each entry is destructured in order as day, SMS count and email count.
    d.enviosPorDia.forEach { (dia, sms, emails) -> item { Text("$dia · SMS $sms · Email $emails") } }
}

private fun LazyListScope.clientsTab(d: DashboardData, data: MutableState<DashboardData>) {
    item {
        MetricCards(listOf(
            MetricInfo(d.totalClientes.toString(), stringResource(R.string.ds_total_clients), Icons.Default.Person, Color(0xFF1E88E5)),
            MetricInfo(d.clientesNoPeriodo.toString(), stringResource(R.string.ds_new_clients), Icons.Default.Person, Color(0xFF43A047)),
            MetricInfo(d.clientesAlterados.toString(), stringResource(R.string.ds_clients_edited), Icons.Default.Edit, Color(0xFFFB8C00)),
            MetricInfo(d.notasPeriodo.toString(), stringResource(R.string.ds_notes_created), Icons.Default.Edit, Color(0xFF00897B)),
            MetricInfo(d.totalNotas.toString(), stringResource(R.string.ds_total_notes), Icons.Default.List, Color(0xFF6D4C41)),
            MetricInfo(d.eventosPeriodo.toString(), stringResource(R.string.ds_events_followups), Icons.Default.DateRange, Color(0xFF8E24AA))
        ))
    }
    item { SectionTitle(stringResource(R.string.ds_clients_by_status_section)) }
    if (d.clientesPorEstado.isEmpty()) item { Text(stringResource(R.string.ds_no_client_data)) }
    // Each value pairs a count, first, with a colour string, second, which goes to color().
    d.clientesPorEstado.entries.sortedWith(dashboardCountDescComparator3).forEach { (estado, v) ->
        item { BarRow(estado, v.first.toString(), dashboardShareRatio(v.first, data), color(v.second)) }
    }
    item { SectionTitle(stringResource(R.string.ds_new_clients_chart_section)) }
    d.clientesPorDia.forEach { (dia, n) -> item { Text("$dia · $n") } }
}

private fun LazyListScope.quotesTab(d: DashboardData) {
    // This message is added above the cards, which still show with zero values.
    if (d.orcamentosNoPeriodo == 0) item { Text(stringResource(R.string.ds_no_quotes_period)) }
    item {
        MetricCards(listOf(
            MetricInfo(d.orcamentosNoPeriodo.toString(), stringResource(R.string.ds_quotes_created), Icons.Default.List, Color(0xFF1E88E5)),
            MetricInfo(d.orcamentosAprovados.toString(), stringResource(R.string.ds_quotes_approved), Icons.Default.ThumbUp, Color(0xFF43A047)),
            MetricInfo(d.orcamentosRejeitados.toString(), stringResource(R.string.ds_rejected_short), Icons.Default.List, Color(0xFFE53935)),
            MetricInfo(euros(d.totalAprovadoPeriodo), stringResource(R.string.ds_approved_value_period), Icons.Default.ShoppingCart, Color(0xFF00897B)),
            MetricInfo(d.followUpsOrcamentoPendentes.toString(), stringResource(R.string.ds_quote_followups_overdue), Icons.Default.Notifications, Color(0xFFFB8C00))
        ))
    }
    // toInt truncates, so a rate of 0.678 shows as 67%.
    item { BarRow(stringResource(R.string.ds_global_conversion_rate), "${(d.taxaConversao * 100).toInt()}%", dashboardRatioSupplier(d.taxaConversao)) }
    item { SectionTitle(stringResource(R.string.ds_quote_status_total)) }
    // At least 1, so an empty map or all-zero counts divides by 1 and gives zero bars. Counts 3
    // and 1 give 0.75 and 0.25.
    val total = d.orcamentosPorEstado.values.sum().coerceAtLeast(1)
    d.orcamentosPorEstado.entries.sortedWith(dashboardCountDescComparator1).forEach { (estado, n) ->
        item { BarRow(estado, n.toString(), dashboardPctSupplier1(n.toFloat() / total)) }
    }
    item { SectionTitle(stringResource(R.string.ds_created_vs_approved_day)) }
    d.orcamentosPorDia.forEach { (dia, criados, aprovados) ->
        item { Text("$dia · ${stringResource(R.string.ds_created_short)} $criados · ${stringResource(R.string.ds_approved_short)} $aprovados") }
    }
}

private fun LazyListScope.jobsTab(d: DashboardData) {
    item {
        MetricCards(listOf(
            MetricInfo(d.trabalhosNoPeriodo.toString(), stringResource(R.string.ds_jobs_section), Icons.Default.Build, Color(0xFF1E88E5)),
            MetricInfo(euros(d.totalTrabalhosConcluidos), stringResource(R.string.ds_jobs_done_value), Icons.Default.ShoppingCart, Color(0xFF43A047)),
            MetricInfo(euros(d.totalOrcamentadoPeriodo), stringResource(R.string.ds_quoted_period), Icons.Default.List, Color(0xFF8E24AA))
        ))
    }
    // No quoted value gives a ratio of 0. The ratio is not capped, so 1500 done against 1000
    // quoted shows 150%.
    val ratio = if (d.totalOrcamentadoPeriodo > 0) (d.totalTrabalhosConcluidos / d.totalOrcamentadoPeriodo).toFloat() else 0f
    item { BarRow(stringResource(R.string.ds_received_vs_quoted), "${(ratio * 100).toInt()}%", dashboardRatioSupplier(ratio)) }
    item { SectionTitle(stringResource(R.string.ds_jobs_by_status)) }
    // Same guard as the quotes tab: the total is at least 1, so the division never divides by
    // zero.
    val total = d.trabalhosPorEstado.values.sum().coerceAtLeast(1)
    d.trabalhosPorEstado.entries.sortedWith(dashboardCountDescComparator2).forEach { (estado, n) ->
        item { BarRow(estado.label, n.toString(), dashboardPctSupplier2(n.toFloat() / total), color(estado.color)) }
    }
}

private fun LazyListScope.productsTab(d: DashboardData) {
    // This one message covers both sources being empty, so the loop below adds nothing else.
    if (d.topItensTrabalhosReceita.isEmpty() && d.topItensOrcamentosReceita.isEmpty()) item { Text(stringResource(R.string.ds_no_items_period)) }
    // Jobs come before quotes, and a source with no items adds no title, total or rows.
    listOf(R.string.ds_items_source_jobs to d.topItensTrabalhosReceita, R.string.ds_items_source_quotes to d.topItensOrcamentosReceita).forEach { (title, itens) ->
        if (itens.isNotEmpty()) {
            // Each source has its own total, so an item's bar is its share within that source
            // only.
            val total = itens.sumOf { it.totalReceita }
            item { SectionTitle("${stringResource(R.string.ds_top_items_revenue)} · ${stringResource(title)}") }
            item { Text("${stringResource(R.string.ds_items_total_revenue)}: ${euros(total)}") }
            itens.forEach { i: ItemVendaStats ->
                item {
                    BarRow(
                        "${i.descricao} · ${stringResource(R.string.ds_items_qty_label)} ${i.totalQtd} · ${stringResource(R.string.ds_items_orders_count)} ${i.ordens}",
                        euros(i.totalReceita),
                        dashboardPctSupplier3(if (total > 0) (i.totalReceita / total).toFloat() else 0f)
                    )
                }
            }
        }
    }
}
