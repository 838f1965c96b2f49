/*
 * Exercises the campaign screens under Robolectric against the active database: the
 * created-campaigns list with its stats and filters, and the campaigns screen's send, edit, delete
 * and PDF report actions. data seeds two clients and two campaigns, one of them already sent to
 * one client. Every screen is opened through launch, which records its ActivityScenario so that
 * close can end it after the test. Intents that a screen starts are taken from the Robolectric
 * shadow of the starting activity, checked for their extras and then launched by hand to continue
 * the flow.
 */
package com.example.mysmsassistant.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.stubs.ShadowSmsService
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CampanhasScreensTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * A getter, so each use opens a new DatabaseHelper on whichever database DatabaseSelector
     * names as active at that moment, and the checks read what the screens wrote.
     */
    private val db get() = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))
    /**
     * Id of the campaign created as Verão, set in data and compared with the campanha_id extras
     * that the screens put in their intents.
     */
    private var verao = 0L
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    // Two clients in "Verão", Ana already sent to; the report shares through FileProvider, whose cached roots outlive each test.
    @Before
    fun data() {
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana"))
        db.insertOrUpdateClient(mapOf("phone_number" to "922222222", "name" to "João"))
        verao = db.criarCampanhaComMensagem("Verão", "Olá {name}", true)
        // One send record out of two clients makes Verão partly sent, at 1 / 2 and 50%, and leaves
        // exactly one client pending for the resend. Natal gets no record, so it stays at 0 / 2.
        db.registrarEnvioSmsParaCampanha(verao, "911111111", "Ana", "Ola Ana", "sms", 1)
        db.criarCampanhaComMensagem("Natal", "Boas festas", true)
    }

    // The activities started here end with their test, or the next test's screen never settles.
    @After
    fun close() = scenarios.forEach { it.close() }

    /**
     * Labels come from the activity's resources, so they match the locale the test runs under.
     */
    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun click(label: String) = rule.onNodeWithText(label).performClick()
    /**
     * Returns a Boolean instead of failing, so callers wrap it in assertTrue. Because of the
     * substring match, a stats line only has to contain the expected fragment.
     */
    private fun shows(s: String) = rule.onAllNodes(hasText(s, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Every card has buttons with the same text, so the button is told apart by a sibling node
     * that reads the name label followed by the campaign name.
     */
    private fun inCard(button: Int, nome: String) = rule.onNode(hasText(text(button)) and hasAnySibling(hasText("${text(R.string.ac_name_label)} $nome")))
    /**
     * Captures the activity instance inside onActivity and keeps the scenario for close.
     * waitForIdle lets the first composition settle before the caller queries nodes. A is not
     * checked against the intent's class, so the caller must name a type that the started activity
     * really is.
     */
    private fun <A : Activity> launch(intent: Intent): A {
        lateinit var a: A
        scenarios += ActivityScenario.launch<A>(intent).onActivity { a = it }
        rule.waitForIdle()
        return a
    }

    @Test
    fun createdCampaignsAreListedWithTheirStatsFilteredAndSentAgainFromTheList() {
        val lista = launch<ComponentActivity>(Intent(context, VerCampanhasCriadasActivity::class.java))
        // Verão has 1 sent out of 2 clients, which is 50%, under the partial status label.
        assertTrue(shows("${text(R.string.sc_partial)} · 1 / 2 · 50%"))
        assertTrue(shows("${text(R.string.vcc_filter_pending)} · 0 / 2 · 0%"))

        // No campaign is complete, so the completed filter empties the list. The email type filter
        // does the same, since neither campaign matches it.
        click(text(R.string.sc_completed_feminine))
        rule.onNodeWithText(text(R.string.vcc_no_campaigns_for_filter)).assertExists()
        click(text(R.string.vcc_filter_all))
        click(text(R.string.vcc_type_email))
        rule.onNodeWithText(text(R.string.vcc_no_campaigns_for_filter)).assertExists()
        click(text(R.string.vcc_type_all))

        // The partly sent campaign's button sends to those still pending.
        click(text(R.string.email_send_with_count, 1))
        // nextStartedActivity takes the intent that the button requested. It is checked and then
        // launched here, because the list does not open the screen by itself under Robolectric.
        val envio = shadowOf(lista).nextStartedActivity
        assertEquals(EnviarSmsCampanhaActivity::class.java.name, envio.component!!.className)
        assertEquals(verao, envio.getLongExtra("campanha_id", -1))
        launch<ComponentActivity>(envio)
        // Cleared after the launch, so only the texts sent by the next click are recorded.
        ShadowSmsService.texts.clear()
        click(text(R.string.esms_send_all))
        // Only the pending client gets a text. The accents of both the template and the name are
        // dropped in what is sent, as the expected value shows.
        assertEquals(listOf("922222222" to "Ola Joao"), ShadowSmsService.texts.toList())
        // After the resend, both numbers of the stats pair are 2.
        assertEquals(2 to 2, db.getEstatisticasEnvio(verao))
    }

    @Test
    fun campaignsScreenSendsEditsDeletesAndSharesTheCampaignsReportAsAPdf() {
        // Typed as CampanhasActivity, so its files directory and isFinishing are read from the
        // real screen.
        val lista = launch<CampanhasActivity>(Intent(context, CampanhasActivity::class.java))
        rule.onNodeWithText("${text(R.string.ac_name_label)} Verão").assertExists()

        inCard(R.string.ac_send_sms, "Verão").performClick()
        // The send button only starts the SMS screen with the campaign id. The first test covers
        // that flow.
        assertEquals(verao, shadowOf(lista).nextStartedActivity.getLongExtra("campanha_id", -1))

        // Edited in the campaign editor, on the list's database; the list shows the new name when it is back.
        inCard(R.string.edit, "Verão").performClick()
        val editar = shadowOf(lista).nextStartedActivity
        assertEquals(EditCampaignActivity::class.java.name, editar.component!!.className)
        // db_name tells the editor which database to open. It must be the active one so that the
        // edit lands where the list reads.
        assertEquals(DatabaseSelector.getActiveDbName(context), editar.getStringExtra("db_name"))
        launch<ComponentActivity>(editar)
        // The editor loads the campaign in the background.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.campaign_name)) and hasText("Verão")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText(text(R.string.campaign_name))).performTextReplacement("Inverno")
        click(text(R.string.save_changes))
        // Saving happens asynchronously, so the test polls the database instead of the UI.
        rule.waitUntil(10_000) { db.getNomeDaCampanha(verao) == "Inverno" }
        // Moves the list through STARTED back to RESUMED, as happens when the editor closes,
        // before the renamed card is looked for.
        scenarios[0].moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText("${text(R.string.ac_name_label)} Inverno").assertExists()

        inCard(R.string.ac_delete, "Natal").performClick()
        click(text(R.string.ac_yes))
        assertEquals(text(R.string.ac_campaign_deleted), ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("${text(R.string.ac_name_label)} Natal").assertDoesNotExist()
        // Only the renamed campaign is left after the delete.
        assertEquals(listOf("Inverno"), db.getTodasCampanhas().map { it.nome })

        // The report: a cover and one page per campaign left.
        rule.onNodeWithContentDescription(text(R.string.od_pdf)).performClick()
        // The screen starts a chooser. The share intent itself travels inside the chooser as its
        // EXTRA_INTENT.
        val share = shadowOf(lista).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is read back from the SMSAssistant folder in external documents, named by the
        // shared Uri's last segment. ISO-8859-1 maps each byte to one char, so the header and the
        // PDF objects can be matched as text.
        val pdf = String(File(lista.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SMSAssistant/${uri.lastPathSegment}").readBytes(), Charsets.ISO_8859_1)
        assertEquals("%PDF", pdf.take(4))
        // The first /Count in the file must be 2: one cover page plus one page for the single
        // campaign left.
        assertEquals("2", Regex("/Count (\\d+)").find(pdf)!!.groupValues[1])

        rule.onNodeWithContentDescription(text(R.string.back)).performClick()
        // The back button finishes the campaigns activity.
        assertTrue(lista.isFinishing)
    }
}
