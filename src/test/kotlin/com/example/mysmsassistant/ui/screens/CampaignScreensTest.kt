/*
 * Drives the campaign creation screen in a bare ComponentActivity under Robolectric, then follows
 * its saved campaign through the list and send activities it starts. Along the way it checks
 * toasts, dialogs, stored rows and the SMS texts recorded by ShadowSmsService. Before each test,
 * three clients in two cities and one template with {name} and {cidade} placeholders are written
 * to the active database. Activities the screens start are not run on their own: the test takes
 * each captured intent and launches it itself.
 */
package com.example.mysmsassistant.ui.screens

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.stubs.ShadowSmsService
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CampaignScreensTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    // A new helper for each read, so it sees what the screens' own helpers wrote.
    private val db get() = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))

    @Before
    fun data() {
        // One helper is kept for all setup writes instead of opening a new one on each use of the
        // getter.
        val db = db
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana", "cidade" to "Lisboa"))
        db.insertOrUpdateClient(mapOf("phone_number" to "922222222", "name" to "João", "cidade" to "Lisboa"))
        db.insertOrUpdateClient(mapOf("phone_number" to "933333333", "name" to "Rui", "cidade" to "Porto"))
        MessageTemplateLoader(context, DatabaseSelector.getActiveDbName(context), mutableStateOf(emptyList()), mutableStateOf(emptyList())).load()
        db.writableDatabase.execSQL("INSERT INTO message_templates (titulo, mensagem, criado_em) VALUES ('Promo', 'Olá {name}, promoção em {cidade}!', '2026-01-01')")
    }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun click(label: String) = rule.onNodeWithText(label).performScrollTo().performClick()
    /**
     * Finds the editable field whose text matches the given label and scrolls it into view.
     */
    private fun field(label: Int) = rule.onNode(hasSetTextAction() and hasText(text(label))).performScrollTo()
    private fun confirm() {
        // Presses the positive button of the most recent AlertDialog, then lets Compose settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
    }
    /**
     * Launches the captured intent, takes the created activity in onActivity, and waits for
     * Compose to be idle before returning it.
     */
    private fun <A : Activity> launch(intent: Intent): A {
        lateinit var a: A
        ActivityScenario.launch<A>(intent).onActivity { a = it }
        rule.waitForIdle()
        return a
    }

    @Test
    fun aCampaignForTwoFilteredClientsIsSavedFromATemplateListedAndSent() {
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "create_campaign_screen") { composable("create_campaign_screen") { CreateCampaignScreen(nav) } }
        }
        // Picking the cidade column and filtering on Lisboa keeps two of the three seeded clients.
        click("cidade")
        click(text(R.string.continue_arrow))
        click(text(R.string.continue_arrow))
        field(R.string.cc_filter_value).performTextInput("Lisboa")
        click(text(R.string.cc_view_clients_arrow))
        // Waits for the included-count text to appear instead of asserting it at once.
        rule.waitUntil { rule.onAllNodes(hasText("${text(R.string.cc_clients_included_count)}: 2")).fetchSemanticsNodes().isNotEmpty() }

        // An SMS campaign is not saved without a name or a message.
        click(text(R.string.cc_save_campaign_with_icon))
        // The first save, with neither name nor message, stops on the name check; the second save
        // stops on the message check, and no campaign is stored.
        assertEquals(text(R.string.cc_enter_campaign_name), ShadowToast.getTextOfLatestToast())
        field(R.string.campaign_name).performTextInput("Verão")
        click(text(R.string.cc_save_campaign_with_icon))
        assertEquals(text(R.string.cc_write_message), ShadowToast.getTextOfLatestToast())
        assertTrue(db.getTodasCampanhas().isEmpty())

        // The load button shows the template count, 1 here, and choosing Promo fills the message.
        click(text(R.string.cc_load_template_count, 1))
        click("Promo")
        click(text(R.string.cc_save_campaign_with_icon))
        rule.waitUntil(10_000) { db.getTodasCampanhas().isNotEmpty() }
        val id = db.getTodasCampanhas().single().id
        // The stored message has its accents stripped, with Olá becoming Ola and promoção becoming
        // promocao, while the placeholders remain for sending.
        assertEquals("Ola {name}, promocao em {cidade}!", db.getMensagemDaCampanha(id))
        // Shown once the filters are saved too.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.cc_go_to_sms_send))).fetchSemanticsNodes().isNotEmpty() }
        click(text(R.string.cc_go_to_sms_send))

        // The list opens on the saved campaign; sending asks first, then opens the send screen.
        val lista = launch<ComponentActivity>(shadowOf(context).nextStartedActivity)
        // The pending count on the button equals the two included clients.
        click(text(R.string.sc_send_pending) + " (2)")
        confirm()
        // Confirming the dialog makes the list start the send activity.
        launch<ComponentActivity>(shadowOf(lista).nextStartedActivity)
        rule.onNodeWithText("${text(R.string.esms_sent_label)}: 0 / 2").assertExists()
        rule.onNodeWithText("Ola {name}, promocao em {cidade}!").assertExists()

        // Each client gets the message with its own values; the sent count follows the log.
        ShadowSmsService.texts.clear()
        rule.onNodeWithText(text(R.string.esms_send_all)).performClick()
        // Placeholders are filled per client, and accents are stripped from the client's values
        // too, as the second client's name shows.
        assertEquals(
            setOf("911111111" to "Ola Ana, promocao em Lisboa!", "922222222" to "Ola Joao, promocao em Lisboa!"),
            ShadowSmsService.texts.toSet()
        )
        rule.onNodeWithText("${text(R.string.esms_sent_label)}: 2 / 2").assertExists()
    }

    @Test
    fun aTestSmsWithAnEmptyMessageIsStopped() {
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "create_campaign_screen") { composable("create_campaign_screen") { CreateCampaignScreen(nav) } }
        }
        click(text(R.string.continue_arrow))
        click(text(R.string.continue_arrow))
        click(text(R.string.cc_view_clients_arrow))
        rule.waitUntil { rule.onAllNodes(hasText("${text(R.string.cc_clients_included_count)}: 3")).fetchSemanticsNodes().isNotEmpty() }
        ShadowSmsService.texts.clear()
        // The number is typed with spaces, and the recorded send below shows them removed.
        field(R.string.cc_enter_phone_number).performTextInput("912 345 678")
        click(text(R.string.cc_send_test_sms))
        // With no message, a warning is shown and no SMS is recorded.
        rule.onNodeWithText(text(R.string.cc_write_message_first)).assertExists()
        assertTrue(ShadowSmsService.texts.isEmpty())

        // With a message, the test SMS goes out filled with the first client's values.
        field(R.string.campaign_message).performTextInput("Olá {name}")
        click(text(R.string.cc_send_test_sms))
        assertEquals(listOf("912345678" to "Ola Ana"), ShadowSmsService.texts)
    }
}
