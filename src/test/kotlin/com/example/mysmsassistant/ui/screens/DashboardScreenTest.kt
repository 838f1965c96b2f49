/*
 * Checks the dashboard's figures against rows written on known days. rowsOn inserts a client, an
 * SMS send and a quote for one phone number, then back-dates their timestamps with SQL. The test
 * opens the dashboard and switches period chips and tabs through click. It reads each number
 * through figure, which pairs a value with its label. Expected counts are worked out from hoje at
 * run time, because the first of the month can fall on the same day or in the same week as the
 * other rows.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.Trabalho
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * lazy, so one helper serves the whole test and is made only once the activity exists.
     */
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    /**
     * Read once, so the rows and the expectations agree on the day.
     */
    private val hoje = LocalDate.now()

    private fun text(id: Int) = context.getString(id)
    /**
     * Two decimals, a space and the euro sign; for example, 80.0 gives "80.00 €" where the default
     * locale uses a decimal point.
     */
    private fun euros(v: Double) = "%.2f €".format(v)
    private fun open() = rule.setContent {
        val nav = rememberNavController()
        // The route of AppNavigation that opens this screen.
        NavHost(nav, "dashboard_screen") { composable("dashboard_screen") { MyDashboardScreen(nav) } }
    }
    // Chips and tabs sit in rows that scroll sideways. A period's load is let finish first: a later one doesn't stop it.
    private fun click(id: Int) {
        // Waits until no indeterminate progress indicator is shown.
        rule.waitUntil(10_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(text(id)).performScrollTo().performClick()
    }
    /**
     * The value is matched whole, so "3" does not match "33%", and it must share a parent with its
     * label, which ties it to one card.
     */
    private fun figure(value: String, label: Int) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(value) and hasAnySibling(hasText(text(label)))).fetchSemanticsNodes().isNotEmpty() }
    // Scrolls the tab's list to the text, waiting for it to load.
    private fun shows(s: String) = rule.waitUntil(10_000) {
        // performScrollToNode throws while the text or the list is not there yet, so the failure
        // is caught and the scroll is retried until it succeeds or 10 seconds pass.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(s, substring = true)) }.isSuccess
    }
    private fun pickAndConfirm(day: LocalDate) {
        // Each day of the picker reads as its full date, as "Tuesday, December 1, 2026"; Robolectric lays the
        // dialog's day grid out of place, so the day is clicked through its semantics action.
        rule.onNode(hasText(day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true) and hasClickAction())
            .performSemanticsAction(SemanticsActions.OnClick)
        // Confirming closes the picker, and waitForIdle lets the composition settle before the
        // next pick or check.
        rule.onNodeWithText(text(R.string.confirm)).performClick()
        rule.waitForIdle()
    }

    /** A client, an SMS and a quote dated day; the quote approved when aprovado. */
    private fun rowsOn(day: LocalDate, tel: String, aprovado: Boolean): Long {
        db.insertOrUpdateClient(mapOf("phone_number" to tel, "name" to "Cliente $tel"))
        // Each client gets its own campaign with one message.
        val camp = db.criarCampanhaComMensagem("Campanha $tel", "Olá", true)
        // One SMS send per client, so the SMS counts follow the client counts.
        db.registrarEnvioSmsParaCampanha(camp, tel, "", "Olá", "sms", 1)
        val orc = db.criarOrcamento(Orcamento(titulo = "Obra $tel", clientePhone = tel,
            estado = if (aprovado) EstadoOrcamento.APROVADO else EstadoOrcamento.REJEITADO, total = 100.0))
        // The rows were stamped when written; they are moved to 09:00 of day.
        val w = db.writableDatabase
        // Clients and sends take a "yyyy-MM-dd HH:mm:ss" text, while quotes take the ISO
        // "yyyy-MM-ddTHH:mm" form.
        w.execSQL("UPDATE clientes SET created_at = ?, updated_at = ? WHERE phone_number = ?", arrayOf("$day 09:00:00", "$day 09:00:00", tel))
        w.execSQL("UPDATE campanha_envios SET data_envio = ? WHERE phone_number = ?", arrayOf("$day 09:00:00", tel))
        w.execSQL("UPDATE orcamentos SET data_criacao = ?, data_atualizacao = ? WHERE id = ?", arrayOf<Any>("${day}T09:00", "${day}T09:00", orc))
        // The quote's id is returned so that items can be attached to it.
        return orc
    }

    @Test
    fun eachTabsFiguresForAQuickPeriodAndACustomRangeMatchTheRows() {
        // Today's quote is the only approved one, worth 100.0.
        val orc = rowsOn(hoje, "911111111", aprovado = true)
        rowsOn(hoje.minusDays(3), "922222222", aprovado = false)
        val primeiro = hoje.withDayOfMonth(1)
        rowsOn(primeiro, "933333333", aprovado = false)
        // 2 × 40.0 makes the 80.00 product value shown on the products tab.
        db.guardarItensOrcamento(orc, listOf(OrcamentoItem(descricao = "Chapa", quantidade = 2.0, precoUnitario = 40.0)))
        // A completed job of 80.0 and one email send, neither back-dated, give the 1 and 80.00
        // figures asserted for today.
        db.criarTrabalho(Trabalho(titulo = "Portão", estado = EstadoTrabalho.CONCLUIDO, total = 80.0))
        db.registrarEnvioEmailParaCampanha(1, "ana@x.pt", "Ana", "Proposta")
        open()

        // Today: one of each row, the email and the job.
        click(R.string.ag_today)
        // The total counts every client, whatever the period.
        figure("3", R.string.ds_total_clients)
        // When today is the first of the month, the first-of-month row is also today's, which
        // makes 2.
        val hojeDia = if (primeiro == hoje) 2 else 1
        figure("$hojeDia", R.string.ds_new_clients)
        figure("$hojeDia", R.string.ds_sms_sent)
        figure("1", R.string.ds_emails_sent)
        click(R.string.ds_tab_quotes)
        figure("$hojeDia", R.string.ds_quotes_created)
        // Only today's quote is approved, and its total is 100.0.
        figure("1", R.string.ds_quotes_approved)
        figure(euros(100.0), R.string.ds_approved_value_period)
        // One approved of the three quotes that left draft.
        shows("33%")
        click(R.string.ds_tab_jobs)
        figure("1", R.string.ds_jobs_section)
        figure(euros(80.0), R.string.ds_jobs_done_value)
        click(R.string.ds_tab_products)
        shows("Chapa")
        shows(euros(80.0))

        // Seven days take in the rows of three days ago.
        click(R.string.ds_7_days)
        click(R.string.ds_tab_general)
        // Seven days run from hoje.minusDays(6) to today. The rows of today and three days ago are
        // always in, and the first of the month only when it is not before that start. For
        // example, on the 5th the window starts in the previous month, giving 3; on the 20th it
        // starts on the 14th, giving 2.
        val semana = if (hoje.minusDays(6) <= primeiro) 3 else 2
        figure("$semana", R.string.ds_new_clients)
        figure("$semana", R.string.ds_sms_sent)

        // The custom range is the first of this month, picked as its start and as its end.
        click(R.string.ag_today)
        click(R.string.ds_custom_range)
        // The first pick sets the range's start and the second its end.
        pickAndConfirm(primeiro)
        pickAndConfirm(primeiro)
        // The chosen range reads as start → end in the short date form.
        rule.onNodeWithText("${primeiro.fmtShort()} → ${primeiro.fmtShort()}").assertExists()
        // Rows on the first number one, or two when today or three days ago is also the first; for
        // example, on the 4th, three days ago is the 1st.
        val noDia = listOf(hoje, hoje.minusDays(3), primeiro).count { it == primeiro }
        figure("$noDia", R.string.ds_new_clients)
        figure("$noDia", R.string.ds_sms_sent)
        click(R.string.ds_tab_quotes)
        figure("$noDia", R.string.ds_quotes_created)
    }

    @Test
    fun anEmptyDatabaseShowsTheEmptyStates() {
        open()
        // With no rows, total clients shows 0.
        figure("0", R.string.ds_total_clients)
        // Each tab's empty message is awaited by scrolling its list to it.
        shows(text(R.string.ds_no_overdue_followups))
        click(R.string.ds_tab_messages)
        shows(text(R.string.ds_no_sends_period))
        click(R.string.ds_tab_clients)
        shows(text(R.string.ds_no_client_data))
        click(R.string.ds_tab_quotes)
        shows(text(R.string.ds_no_quotes_period))
        click(R.string.ds_tab_products)
        shows(text(R.string.ds_no_items_period))
    }
}
