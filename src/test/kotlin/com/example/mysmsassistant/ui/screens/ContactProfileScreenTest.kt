/*
 * Robolectric tests that drive the contact profile through a NavHost holding the profile, the
 * client edit form and the quote detail routes. Before each test, one client with one quote is
 * seeded in the active database, the content is set, and the profile is opened and awaited. Each
 * test acts through the semantics tree and checks both the screen and the database. They wait with
 * await, which keeps running the main looper's queued tasks while it polls. The tests cover notes,
 * the edit button's status form, voice dictation against a registered recognition service, and a
 * follow-up plan made from a quote.
 */
package com.example.mysmsassistant.ui.screens

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.Orcamento
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// Tall enough for the notes below the profile's header.
@Config(qualifiers = "h1000dp")
class ContactProfileScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    /**
     * rule.activity is read on each access, so it is always the activity the rule launched.
     */
    private val context get() = rule.activity
    private lateinit var nav: NavHostController
    /**
     * A new helper is built on each access, always for the database that is active at that moment.
     */
    private val db get() = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))

    @Before
    fun open() {
        // The data is written before the content is set, so the profile finds both the client and
        // the quote when it loads.
        db.insertOrUpdateClient(mapOf("name" to "Ana Silva", "phone_number" to "912000001"))
        db.criarOrcamento(Orcamento(titulo = "Pintura da sala", clienteNome = "Ana Silva", clientePhone = "912000001", total = 150.0))
        rule.setContent {
            // nav is assigned during composition, so it can be used only after setContent has
            // composed once.
            nav = rememberNavController()
            // The route of AppNavigation for the profile, opened as the clients list opens it.
            NavHost(nav, "main_screen") {
                // An empty start destination, so the profile is pushed on top of it.
                composable("main_screen") {}
                composable(
                    route = "contact_profile/{phone}/{name}",
                    arguments = listOf(navArgument("phone") { type = NavType.StringType }, navArgument("name") { type = NavType.StringType })
                ) { ContactProfileScreen(navController = nav) }
                composable("edit_client_screen/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                    MyEditClientScreen(navController = nav)
                }
                composable("orcamento_detail/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                    OrcamentoDetailScreen(navController = nav)
                }
            }
        }
        // Navigation runs on the UI thread, and the lambda that ContactProfileNavigation returns
        // is called at once.
        rule.runOnUiThread { ContactProfileNavigation(mapOf("phone_number" to "912000001", "name" to "Ana Silva"), nav)() }
        awaitText("Ana Silva")
    }

    private fun text(id: Int) = context.getString(id)
    private fun noteField() = rule.onNode(hasSetTextAction() and hasText(text(R.string.ec_note_label)))
    /**
     * Waits up to 20 seconds. Each poll sleeps 10 ms and runs the main looper's queued tasks
     * before it checks.
     */
    private fun await(condition: () -> Boolean) = rule.waitUntil(20_000) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); condition() }
    // Not in a field: a dialog's field holds the text before it is saved.
    private fun awaitText(value: String) = await { rule.onAllNodes(hasText(value) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aNoteIsAddedEditedAndDeleted() {
        rule.onNodeWithText(text(R.string.new_note)).performClick()
        noteField().performTextInput("Prefere ser contactada à tarde")
        rule.onNodeWithText(text(R.string.save)).performClick()
        awaitText("Prefere ser contactada à tarde")

        rule.onNodeWithText("Prefere ser contactada à tarde").performClick()
        rule.onNodeWithText(text(R.string.edit_note)).assertExists()
        rule.onNode(hasSetTextAction() and hasText("Prefere ser contactada à tarde")).performTextReplacement(" Ligar de manhã ")
        rule.onNodeWithText(text(R.string.save)).performClick()
        // The screen shows the trimmed text, matching what the database check below expects.
        awaitText("Ligar de manhã")
        // Saved without the spaces around it.
        assertEquals(listOf("Ligar de manhã"), db.getNotasDoContacto("912000001").map { it.note })

        // The note's own buttons: edit, then delete.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("Ligar de manhã")))[1].performClick()
        // The test waits until the database and the screen have both dropped the note.
        await { db.getNotasDoContacto("912000001").isEmpty() && rule.onAllNodes(hasText("Ligar de manhã")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theProfilesEditButtonSetsTheClientsStatus() {
        // A non-default status is set first, so the form must load it and then change it to
        // another value.
        db.setClientStatus("912000001", db.getAllStatuses().first { it.label == "Inativo" }.id)
        // The top bar's edit button, above the email's.
        val edits = rule.onAllNodesWithContentDescription(text(R.string.edit))
        // The node with the smallest top bound is the one highest on the screen.
        edits[edits.fetchSemanticsNodes().withIndex().minBy { it.value.boundsInRoot.top }.index].performClick()
        // The form loads the client's status last.
        await { rule.onAllNodes(hasText("Estado do cliente") and hasText("Inativo")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Escolher estado").performClick()
        // Chooses the new status in the list that Escolher estado opened.
        rule.onNodeWithText("Cliente").performClick()
        rule.onNodeWithText("Salvar Alterações").performClick()
        // Saving goes back to the profile route.
        await { nav.currentDestination?.route == "contact_profile/{phone}/{name}" }
        // single() also checks that editing did not add a second contact.
        assertEquals("Cliente", db.getAllContacts().single().status)
    }

    @Test
    fun dictationNeedsTheMicrophoneAndAppendsWhatWasSaid() {
        rule.onNodeWithText(text(R.string.new_note)).performClick()
        noteField().performTextInput("Orçamento:")
        rule.onNodeWithContentDescription(text(R.string.voice_dictation)).performClick()
        // Without the permission the first press only shows this message and does not start
        // listening.
        rule.onNodeWithText(text(R.string.microphone_permission_needed)).assertExists()

        shadowOf(context.application as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A speech recognition service on the device.
        val service = ComponentName("com.example.voz", "com.example.voz.Reconhecedor")
        shadowOf(context.packageManager).addServiceIfNotPresent(service)
        // SpeechRecognizer.isRecognitionAvailable looks for a service that handles this interface,
        // so after this step the second press can start listening.
        shadowOf(context.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        rule.onNodeWithContentDescription(text(R.string.voice_dictation)).performClick()
        // The stop description shows that listening has started.
        rule.onNodeWithContentDescription(text(R.string.vtf_stop)).assertExists()
        // Typed while listening, and kept when the result comes.
        noteField().performTextInput(" casa")
        // Lets the typed text reach the field's State before the result comes.
        rule.waitForIdle()
        val said = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("pintar a sala")) }
        // The latest recognizer is the one created by this start; the results go through its
        // listener's onResults.
        rule.runOnUiThread { shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said) }
        // "Orçamento:" plus " casa" is not blank, so the words are appended after one space.
        rule.onNode(hasSetTextAction() and hasText("Orçamento: casa pintar a sala")).assertExists()
        // The icon returns to dictation because onResults ended the session.
        rule.onNodeWithContentDescription(text(R.string.voice_dictation)).assertExists()
    }

    @Test
    fun aFollowUpPlanIsCreatedFromAQuoteOnTheProfile() {
        // The AI stand-in on a free port, as ChamarAiTest starts it, and a key in the settings.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("anthropic_api_key", "sk-teste").commit()
        withAiStandIn {
            rule.onNodeWithText(text(R.string.tab_budgets)).performClick()
            rule.onNode(hasText("Pintura da sala", substring = true) and hasClickAction()).performClick()
            awaitText(text(R.string.od_ai_assistant))
            rule.onNode(hasText(text(R.string.od_ai_assistant)) and hasClickAction()).performClick()
            // The sheet's own follow-ups tab, above the quote's.
            rule.onAllNodes(hasText(text(R.string.od_followups_tab)) and hasClickAction()).onLast().performClick()
            rule.onNode(hasSetTextAction() and hasText(text(R.string.od_followup_instruction_label))).performTextInput("ligar na segunda, enviar email na sexta")
            rule.onNodeWithText(text(R.string.od_generate_followup_plan)).performClick()
            // The button's text, with a count of 2, shows that the plan has two follow-ups.
            awaitText(context.getString(R.string.od_create_followups_in_agenda, 2))
            rule.onNodeWithText(context.getString(R.string.od_create_followups_in_agenda, 2)).performClick()
            // single() also checks that the client still has exactly one quote.
            val id = db.getOrcamentosDoCliente("912000001").single().id
            // The expected notes are the two parts of the instruction, each starting with a
            // capital letter.
            await { db.getFollowUpsOrcamento(id).map { it.nota } == listOf("Ligar na segunda", "Enviar email na sexta") }
            // Each follow-up is an event in the agenda of this contact.
            assertEquals(2, db.getAgendaEventsForPhone("912000001").count { it.eventType == "Follow-up Orçamento" })
        }
    }
}
