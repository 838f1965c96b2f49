package com.example.mysmsassistant.ui.screens

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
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
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDatePickerDialog

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ViewHistoryScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    private val hoje = LocalDate.now()

    private fun text(id: Int) = context.getString(id)
    private val list get() = rule.onNode(hasScrollToNodeAction())
    private fun open() = rule.setContent {
        val nav = rememberNavController()
        // The route of AppNavigation that opens this screen.
        NavHost(nav, "view_history_screen") { composable("view_history_screen") { MyViewHistoryScreen(nav) } }
    }
    private fun shows(s: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(s, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    // The totals are set after the list, in the same background load.
    private fun chip(value: Int, label: Int) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("$value") and hasAnySibling(hasText(text(label)))).fetchSemanticsNodes().isNotEmpty() }
    private fun pick(button: Int, day: LocalDate) {
        rule.onNodeWithText(text(button)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDatePickerDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
    }

    @Test
    fun campaignsWithTheirSendsAndTodaysMonthsAndAllTimeCounts() {
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana"))
        db.insertOrUpdateClient(mapOf("phone_number" to "922222222", "name" to "Rui"))
        val promo = db.criarCampanhaComMensagem("Promo Verão", "Olá {nome}", true)
        db.registrarEnvioSmsParaCampanha(promo, "911111111", "Ana", "Olá Ana", "sms", 1)
        val antiga = db.criarCampanhaComMensagem("Natal", "Boas festas", true)
        listOf("911111111", "922222222").forEach { db.registrarEnvioSmsParaCampanha(antiga, it, "", "Boas festas", "sms", 1) }
        // Today's send, one earlier this month (or today, on the 1st) and one a year ago.
        val inicioMes = hoje.withDayOfMonth(1)
        db.writableDatabase.execSQL("UPDATE campanha_envios SET data_envio = ? WHERE campanha_id = ? AND phone_number = '911111111'", arrayOf<Any>("$inicioMes 09:00:00", antiga))
        db.writableDatabase.execSQL("UPDATE campanha_envios SET data_envio = ? WHERE campanha_id = ? AND phone_number = '922222222'", arrayOf<Any>("${hoje.minusYears(1)} 09:00:00", antiga))
        db.writableDatabase.execSQL("UPDATE campanha_envios SET data_envio = ? WHERE campanha_id = ?", arrayOf<Any>("$hoje 10:00:00", promo))
        open()

        shows("Promo Verão")
        chip(if (inicioMes == hoje) 2 else 1, R.string.ag_today)
        chip(2, R.string.this_month)
        chip(3, R.string.email_total)
        rule.onNodeWithText(context.getString(R.string.campaigns_count, 2)).assertExists()
        rule.onNodeWithText("${text(R.string.vhs_sent)}: 1/2 · ${text(R.string.vhs_pending)}: 1").assertExists()
        rule.onNodeWithText("${text(R.string.vhs_delivery_rate)}: 50%").assertExists()
        list.performScrollToNode(hasText("${text(R.string.vhs_sent)}: 2/2 · ${text(R.string.vhs_pending)}: 0"))

        // Tapping a campaign lists its clients with their send state.
        list.performScrollToNode(hasText("Promo Verão"))
        rule.onNodeWithText("Promo Verão").performClick()
        shows("Ana 911111111 · ${text(R.string.vhs_sent_at)} $hoje 10:00:00")
        rule.onNodeWithText("Rui 922222222 · ${text(R.string.vhs_pending)}").assertExists()

        // The pending client is sent from the campaign's send screen.
        rule.onNodeWithText(text(R.string.vhs_resend_pending)).performClick()
        val envio = shadowOf(context).nextStartedActivity
        assertEquals(EnviarSmsCampanhaActivity::class.java.name, envio.component!!.className)
        assertEquals(promo, envio.getLongExtra("campanha_id", 0))
    }

    @Test
    fun clientLogFilteredByPickedDates() {
        db.logClientUpdated("911111111", "Ana", "email", "", "ana@x.pt")
        db.logClientUpdated("922222222", "Rui", "cidade", "Porto", "Braga")
        db.writableDatabase.execSQL("UPDATE client_log SET ts = '2025-01-15 10:00:00' WHERE phone = '922222222'")
        open()
        rule.onNodeWithText(text(R.string.changes)).performClick()
        shows("Braga")
        rule.onNode(hasText("ana@x.pt", substring = true)).assertExists()

        pick(R.string.vhs_from_date, hoje)
        shows(hoje.toString().takeLast(8))
        rule.onNode(hasText("ana@x.pt", substring = true)).assertExists()
        rule.onNode(hasText("Braga", substring = true)).assertDoesNotExist()

        pick(R.string.until, LocalDate.of(2025, 1, 31))
        shows(text(R.string.vhs_no_changes_found))
        rule.onNode(hasText("ana@x.pt", substring = true)).assertDoesNotExist()

        rule.onNodeWithText(text(R.string.vhs_clear)).performClick()
        shows("Braga")
        rule.onNode(hasText("ana@x.pt", substring = true)).assertExists()
    }

    @Test
    fun anEmptyDatabaseShowsTheEmptyStates() {
        open()
        shows(text(R.string.vhs_no_campaigns_yet))
        chip(0, R.string.email_total)
        rule.onNodeWithText(text(R.string.changes)).performClick()
        shows(text(R.string.vhs_no_changes_found))
    }
}
