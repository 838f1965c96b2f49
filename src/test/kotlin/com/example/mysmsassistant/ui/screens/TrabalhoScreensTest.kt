/*
 * Exercises the job list, job detail and job editor screens through a NavHost of their routes, in
 * a window tall enough for every card to be composed. Each test writes jobs, items, clients or a
 * quote straight into the database, opens a start route and drives the UI by text, content
 * descriptions and semantics actions. It then checks the stored rows, the SMS sends recorded by
 * ShadowSmsService, toasts and started activities. Before each test, the FileProvider root cache
 * is cleared and DialogLayoutAtDraw is registered with Espresso's IdlingRegistry; it is
 * unregistered afterwards. The db property opens on first use, after the rule's activity exists.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performScrollTo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.test.espresso.Espresso
import com.example.mysmsassistant.models.TrabalhoItem
import com.example.mysmsassistant.stubs.ShadowSmsService
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import java.io.File
import androidx.core.content.FileProvider
import org.junit.After
import org.junit.Before
import androidx.test.espresso.IdlingRegistry
import org.junit.Rule
import org.robolectric.util.ReflectionHelpers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
// Tall enough for every card of the lists to be composed.
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class TrabalhoScreensTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)

    // As in PdfGeneratorsTest: FileProvider keeps its roots in a static cache, which outlives each test's own data folder.
    @Before
    fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    @Before fun layOutDialogs() { IdlingRegistry.getInstance().register(DialogLayoutAtDraw) }
    @After fun stopLayingOutDialogs() { IdlingRegistry.getInstance().unregister(DialogLayoutAtDraw) }
    private val context get() = rule.activity
    /**
     * Lazy, so the helper is only built inside a test, when rule.activity is available; JUnit
     * makes a fresh class instance, and so a fresh helper, for each test.
     */
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    private lateinit var nav: NavHostController

    private fun open(start: String) = rule.setContent {
        nav = rememberNavController()
        // The job routes of AppNavigation.
        NavHost(nav, start) {
            composable("trabalhos_screen") { TrabalhoListScreen(nav) }
            composable("trabalho_detail/{id}", listOf(navArgument("id") { type = NavType.IntType })) { TrabalhoDetailScreen(nav) }
            composable("create_trabalho_screen") { CreateTrabalhoScreen(nav) }
            // Two editor routes share CreateTrabalhoScreen: one takes a job id, and the other
            // takes a quote id, which the quote test shows pre-fills the form.
            composable("create_trabalho_screen/{id}", listOf(navArgument("id") { type = NavType.IntType })) { CreateTrabalhoScreen(nav) }
            composable("create_trabalho_from_orcamento/{orcId}", listOf(navArgument("orcId") { type = NavType.IntType })) { CreateTrabalhoScreen(nav) }
        }
    }

    // A job with two items, opened from the list.
    private fun openJob(phone: String): Long {
        val id = db.criarTrabalho(Trabalho(titulo = "Pintura da sala", clienteNome = "Ana", clientePhone = phone))
        // The second item sets no quantity; the SMS text expected later shows it as 1.0, so the
        // job's items total 50 + 100 = 150.
        db.guardarItensTrabalho(id, listOf(TrabalhoItem(descricao = "Tinta", quantidade = 2.0, precoUnitario = 25.0, total = 50.0),
            TrabalhoItem(descricao = "Mão de obra", precoUnitario = 100.0, total = 100.0)))
        open("trabalhos_screen")
        // Clicking the card leaves the test on the detail screen of the new job, whose id is
        // returned.
        rule.onNodeWithText("Pintura da sala").performClick()
        return id
    }
    /**
     * Requiring a click action keeps plain labels with the same text from matching, so only the
     * button is found.
     */
    private fun button(label: Int, vararg args: Any) = rule.onNode(hasText(text(label, *args)) and hasClickAction())

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Checks all three known titles each time, expecting one node for each listed title and none
     * for the others, so it verifies exclusions as well as inclusions.
     */
    private fun shown(vararg titulos: String) {
        for (t in listOf("Pintura da sala", "Venda de tinta", "Canalização")) {
            rule.onAllNodesWithText(t).assertCountEquals(if (t in titulos) 1 else 0)
        }
    }

    @Test
    fun jobsAreFilteredByTypeAndStateSearchedAndDeletedAfterConfirmation() {
        db.criarTrabalho(Trabalho(titulo = "Pintura da sala", clienteNome = "Ana"))
        // The three jobs differ in type and state: the first keeps its defaults, the second is a
        // completed sale and the third is in progress.
        db.criarTrabalho(Trabalho(titulo = "Venda de tinta", clienteNome = "Rui", tipo = TipoTrabalho.VENDA, estado = EstadoTrabalho.CONCLUIDO))
        db.criarTrabalho(Trabalho(titulo = "Canalização", clienteNome = "Rui", estado = EstadoTrabalho.EM_CURSO))
        open("trabalhos_screen")
        shown("Pintura da sala", "Venda de tinta", "Canalização")

        rule.onNodeWithText(text(R.string.tv_filter_sale)).performClick()
        shown("Venda de tinta")
        // Restricted to the clickable node, so the work filter chip is chosen over any other node
        // with the same text.
        rule.onNode(hasText(text(R.string.tv_filter_work)) and hasClickAction()).performClick()
        shown("Pintura da sala", "Canalização")
        rule.onNodeWithText(text(R.string.ol_state_with_count, text(R.string.tv_status_in_progress), 1)).performClick()
        shown("Canalização")
        // After "all", the lowercase search still finds both jobs of the client "Rui", including
        // the sale, so the type filter no longer applies.
        rule.onNodeWithText(text(R.string.all_with_count, 3)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("rui")
        shown("Venda de tinta", "Canalização")

        // The first delete icon in the filtered list belongs to "Canalização", as the titles left
        // after the confirmed delete show.
        rule.onAllNodes(hasContentDescription(text(R.string.delete)))[0].performClick()
        rule.onNodeWithText(text(R.string.cancel)).performClick()
        // Cancelling the dialog keeps all three rows.
        assertEquals(3, db.getTodosTrabalhos().size)
        rule.onAllNodes(hasContentDescription(text(R.string.delete)))[0].performClick()
        // The confirm button has the delete text but no content description, which tells it apart
        // from the card icons.
        rule.onNode(hasText(text(R.string.delete)) and !hasContentDescription(text(R.string.delete))).performClick()
        shown("Venda de tinta")
        assertEquals(listOf("Pintura da sala", "Venda de tinta"), db.getTodosTrabalhos().map { it.titulo }.sorted())
    }

    @Test
    fun aJobsStateIsChangedANoteAddedItsPdfSharedAndItIsSentBySms() {
        // The recorded texts are shared across tests, so each SMS test clears them first.
        ShadowSmsService.texts.clear()
        val id = openJob("912345678")
        rule.onNodeWithText("2.00 × 25.00 = 50.00").assertExists()
        // The pending-state button opens the state choices, and picking "in progress" is stored at
        // once, as the database check shows.
        button(R.string.od_status_pending).performClick()
        rule.onNodeWithText(text(R.string.tv_status_in_progress)).performClick()
        assertEquals(EstadoTrabalho.EM_CURSO, db.getTrabalho(id)!!.estado)

        // A note without its text is not saved and its dialog stays open.
        button(R.string.add_note_short).performClick()
        // Only the title is typed, so the save must fail while the "new note" dialog stays open.
        rule.onNode(hasSetTextAction() and hasText("Título")).performTextInput("Visita")
        button(R.string.save).performClick()
        rule.onNodeWithText(text(R.string.new_note)).assertExists()
        rule.onNode(hasSetTextAction() and hasText(text(R.string.write_note))).performTextInput("Levar o escadote")
        button(R.string.save).performClick()
        rule.onNodeWithText("Levar o escadote").assertExists()
        // Notes are stored under the kind "trabalho" and the job id as a string.
        assertEquals(listOf("Visita" to "Levar o escadote"), db.getAppNotes("trabalho", id.toString()).map { it.title to it.note })

        button(R.string.od_send_short).performClick()
        rule.onNodeWithText("WhatsApp").performClick()
        button(R.string.od_pdf).performClick()
        // A chooser wraps the share intent in EXTRA_INTENT, so the PDF intent is read from the
        // next started activity.
        val share = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val numero = db.getTrabalho(id)!!.numero
        // ISO-8859-1 maps each byte to one character, so the first four characters are exactly the
        // file's first four bytes, which must be "%PDF".
        assertEquals("%PDF", File(context.cacheDir, "trabalhos/trabalho_$numero.pdf").readText(Charsets.ISO_8859_1).take(4))

        rule.onNodeWithText("SMS").performClick()
        button(R.string.od_send_sms_action).performClick()
        // Item lines print raw doubles (2.0×, 25.0€), while the total prints with two decimals: 50
        // + 100 = 150.00.
        assertEquals(listOf("912345678" to "Trabalho $numero: Pintura da sala\n- Tinta: 2.0× 25.0€ = 50.0€\n- Mão de obra: 1.0× 100.0€ = 100.0€\nTotal: 150.00 EUR"), ShadowSmsService.texts)
    }

    @Test
    fun aJobWithoutPhoneIsNotSentAndIsDeletedAfterConfirmation() {
        ShadowSmsService.texts.clear()
        // An empty phone makes the send stop with a toast; nothing is recorded and the SMS dialog
        // stays open.
        val id = openJob("")
        button(R.string.od_send_short).performClick()
        button(R.string.od_send_sms_action).performClick()
        assertEquals(text(R.string.od_client_phone_missing), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowSmsService.texts.isEmpty())
        rule.onNodeWithText(text(R.string.od_sms_message)).assertExists()

        // Back closes the SMS dialog and returns to the detail screen, where delete is tried
        // again.
        Espresso.pressBack()
        button(R.string.delete).performClick()
        button(R.string.cancel).performClick()
        button(R.string.delete).performClick()
        // Once the dialog is open, index 1 is its confirm button and index 0 is the detail
        // screen's own delete button.
        rule.onAllNodes(hasText(text(R.string.delete)) and hasClickAction())[1].performClick()
        // After the delete, the list shows its empty message and the row is gone from the
        // database.
        rule.onNodeWithText(text(R.string.tv_no_entries)).assertExists()
        assertNull(db.getTrabalho(id))
    }

    @Test
    fun theAiSheetsMessageAndPlanComeFromTheStandIn() {
        // The README's AI stand-in on a free port, and an AI key for the sheet to send.
        withAiStandIn {
            // commit writes synchronously, so the key is stored before openJob composes the
            // screens.
            context.getSharedPreferences("app_prefs", 0).edit().putString("anthropic_api_key", "sk-teste").commit()
            val id = openJob("912345678")
            button(R.string.ai_message).performClick()
            button(R.string.tv_ai_action_pickup).performClick()
            button(R.string.od_generate_message).performClick()
            rule.waitUntil(20_000) { rule.onAllNodesWithText(text(R.string.od_generated_message)).fetchSemanticsNodes().isNotEmpty() }
            // EditableText holds the field's current text, here the generated message, found by
            // the client's name inside it.
            val mensagem = rule.onNode(hasSetTextAction() and hasText("Ana", substring = true)).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
            // The message is passed first so that a failure prints it.
            assertTrue(mensagem, mensagem.contains(text(R.string.tv_ai_action_pickup), ignoreCase = true))
            button(R.string.od_edit_sms).performScrollTo().performClick()
            // After choosing to edit the SMS, the same text must appear in a node that is not an
            // editable field.
            rule.onNode(hasText(mensagem) and !hasSetTextAction()).assertExists()
            button(R.string.cancel).performClick()

            rule.onNodeWithText("Plano").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("comprar material e montar a cozinha")
            button(R.string.tv_ai_generate_plan).performClick()
            rule.waitUntil(20_000) { rule.onAllNodesWithText(text(R.string.tv_ai_create_notes, 2)).fetchSemanticsNodes().isNotEmpty() }
            button(R.string.tv_ai_create_notes, 2).performScrollTo().performClick()
            // The generated plan becomes two notes; they are sorted because their order is not
            // asserted.
            assertEquals(listOf("Comprar material", "Montar a cozinha"), db.getAppNotes("trabalho", id.toString()).map { it.note }.sorted())
            rule.onNodeWithText("Montar a cozinha").assertExists()
        }
    }

    // The sheet's confirm in a phone's scope (the main thread, the send on IO). The sheet's own scope in a Compose test
    // (ui-test 1.7.6) runs withContext(Dispatchers.Main) on the IO thread, where no Toast can be made; a phone doesn't.
    @Test
    fun theAiMessageIsSentBySmsAfterItsConfirmation() {
        ShadowSmsService.texts.clear()
        val showConfirm = mutableStateOf(true)
        val trabalho = Trabalho(numero = "TRB-1", titulo = "Pintura da sala", clienteNome = "Ana", clientePhone = "912345678")
        // The call returns the confirm action, which is invoked at once with the trailing (); it
        // hides the confirmation synchronously, as the next assertion checks.
        AiTrabalhoSheetSendConfirm(CoroutineScope(Dispatchers.Main), showConfirm, context, trabalho, mutableStateOf(false), mutableStateOf("Olá Ana, já pode levantar."))()
        assertEquals(false, showConfirm.value)
        val end = System.currentTimeMillis() + 5_000
        // The toast is posted to the main looper after the send, so the loop idles it in 10 ms
        // steps, up to about 500 steps within five seconds, until a toast shows.
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(text(R.string.od_sms_sent), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("912345678" to "Olá Ana, já pode levantar."), ShadowSmsService.texts)
    }

    /**
     * hasText also matches a text field's label, so this returns every editable field with that
     * label, and the index picks the item row.
     */
    private fun field(label: String) = rule.onAllNodes(hasSetTextAction() and hasText(label))

    // Saves the editor's job and waits for its detail.
    private fun saveJob(): Trabalho {
        button(R.string.guardar).performClick()
        // The editor's save button is gone once the detail is open.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text(R.string.guardar)).fetchSemanticsNodes().isEmpty() }
        assertEquals("trabalho_detail/{id}", nav.currentDestination?.route)
        return db.getTodosTrabalhos().single()
    }

    @Test
    fun aJobIsCreatedWithTwoItemsThroughTheEditor() {
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana Silva", "email" to "ana@example.pt"))
        open("create_trabalho_screen")
        // Saving the empty form shows both validation messages and stores nothing.
        button(R.string.guardar).performClick()
        rule.onNodeWithText(text(R.string.client_name_required)).assertExists()
        rule.onNodeWithText(text(R.string.add_at_least_one_item)).assertExists()
        assertTrue(db.getTodosTrabalhos().isEmpty())

        field("Cliente")[0].performTextInput("Ana")
        // The suggestion shows the client's name and phone.
        rule.onNodeWithText("911111111").assertExists()
        // Picking the suggestion fills the client's name, phone and email, as the assertion on the
        // saved job confirms.
        rule.onNodeWithText("Ana Silva").performClick()
        field("Título")[0].performTextInput("Cozinha")
        field(text(R.string.co_item_description_label))[0].performTextInput("Armário")
        // A decimal comma, which the field takes, counts as a point.
        field(text(R.string.co_item_quantity_label))[0].performTextReplacement("2,5")
        field(text(R.string.co_item_price_with_currency_label, "€"))[0].performTextReplacement("100")
        button(R.string.add_line).performClick()
        field(text(R.string.co_item_description_label))[1].performTextInput("Montagem")
        field(text(R.string.co_item_price_with_currency_label, "€"))[1].performTextReplacement("50")
        field("Desconto (%)")[0].performTextReplacement("10")
        field("IVA (%)")[0].performTextReplacement("0")
        // 2.5 × 100 = 250 plus 50 gives 300; a 10% discount leaves 270, and 0% VAT keeps it at
        // 270.00.
        rule.onNodeWithText("270.00 EUR").assertExists()

        val job = saveJob()
        assertEquals(listOf("Cozinha", "Ana Silva", "911111111", "ana@example.pt"), listOf(job.titulo, job.clienteNome, job.clientePhone, job.clienteEmail))
        assertEquals(270.0, job.total, 0.001)
        assertEquals(listOf("Armário" to 250.0, "Montagem" to 50.0), db.getItensTrabalho(job.id).map { it.descricao to it.total })
        rule.onNodeWithText(job.numero).assertExists()
    }

    @Test
    fun aJobFromAQuoteCarriesItsClientAndItems() {
        val orcId = db.criarOrcamento(Orcamento(titulo = "Casa de banho", clienteNome = "Rui", clientePhone = "922222222", clienteEmail = "rui@example.pt", iva = 23.0))
        db.guardarItensOrcamento(orcId, listOf(OrcamentoItem(descricao = "Azulejo", quantidade = 10.0, precoUnitario = 20.0),
            OrcamentoItem(descricao = "Base de duche", precoUnitario = 150.0, ordem = 1)))
        open("trabalhos_screen")
        // The quote route is reached from the list, with navigate run once the UI is idle.
        rule.runOnIdle { nav.navigate("create_trabalho_from_orcamento/$orcId") }
        // The second quote item shown in an editable field proves the items were copied into the
        // editor.
        rule.onNode(hasSetTextAction() and hasText("Base de duche")).assertExists()

        val job = saveJob()
        assertEquals(listOf("Casa de banho", "Rui", "922222222", "rui@example.pt"), listOf(job.titulo, job.clienteNome, job.clientePhone, job.clienteEmail))
        assertEquals(orcId, job.orcamentoId)
        assertEquals(listOf("Azulejo" to 200.0, "Base de duche" to 150.0), db.getItensTrabalho(job.id).map { it.descricao to it.total })
        // Items of 10 × 20 = 200 and 150 at the default quantity give 350; with 23% VAT this makes
        // 430.5.
        assertEquals(430.5, job.total, 0.001)
    }
}
