/*
 * Opens quotes seeded in the database on the quote-detail route and exercises status changes,
 * follow-ups, PDF output, SMS and email sending, conversion into a job, and deletion. quote()
 * writes a quote with two items, and openQuote() sets a NavHost holding the quote and job routes
 * and then navigates to the quote. Before each test, FileProvider's static root cache is cleared
 * and DialogLayoutAtDraw is registered with Espresso's IdlingRegistry, and it is unregistered
 * after each test. The email test runs a GreenMail SMTPS server and stops it in a finally block.
 */
package com.example.mysmsassistant.ui.screens

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.mysmsassistant.R
import com.example.mysmsassistant.stubs.ShadowSmsService
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.SmtpConfig
import com.example.mysmsassistant.email.startGreenMail
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.TipoEventoOrcamento
import jakarta.mail.internet.MimeMultipart
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.core.content.FileProvider
import androidx.test.espresso.IdlingRegistry
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.util.ReflectionHelpers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(RobolectricTestRunner::class)
class OrcamentoDetailScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * Lazy, so the helper is only built once the rule's activity exists.
     */
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    /**
     * Assigned during composition inside setContent and read by the tests after navigation.
     */
    private lateinit var nav: NavHostController

    // As in PdfGeneratorsTest: FileProvider keeps its roots in a static cache, which outlives each test's own data folder.
    @Before
    fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    // The add-follow-up dialog has text fields.
    @Before fun layOutDialogs() { IdlingRegistry.getInstance().register(DialogLayoutAtDraw) }
    /**
     * Unregistering keeps the idling resource from carrying over into the next test.
     */
    @After fun stopLayingOutDialogs() { IdlingRegistry.getInstance().unregister(DialogLayoutAtDraw) }

    // A quote for Ana with two items, opened on its route of AppNavigation; the job route is where a conversion goes.
    private fun quote(estado: EstadoOrcamento, email: String = "ana@example.pt"): Long {
        // The total is set directly on the quote and is not derived from its items.
        val id = db.criarOrcamento(Orcamento(titulo = "Pintura da sala", clienteNome = "Ana", clientePhone = "912345678", clienteEmail = email, estado = estado, total = 150.0))
        db.guardarItensOrcamento(id, listOf(OrcamentoItem(descricao = "Tinta", quantidade = 2.0, precoUnitario = 25.0), OrcamentoItem(descricao = "Mão de obra", precoUnitario = 100.0)))
        return id
    }

    private fun openQuote(estado: EstadoOrcamento = EstadoOrcamento.RASCUNHO): Long {
        val id = quote(estado)
        rule.setContent {
            nav = rememberNavController()
            // The start destination is an empty Box, so that popping back from the quote lands on
            // a known route.
            NavHost(nav, "start") {
                composable("start") { Box {} }
                composable("orcamento_detail/{id}", listOf(navArgument("id") { type = NavType.IntType })) { OrcamentoDetailScreen(nav) }
                composable("trabalho_detail/{id}", listOf(navArgument("id") { type = NavType.IntType })) { TrabalhoDetailScreen(nav) }
            }
        }
        // Navigating after setContent passes the id through the route as an Int argument, as the
        // app does.
        rule.runOnUiThread { nav.navigate("orcamento_detail/$id") }
        return id
    }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun button(label: Int) = rule.onNode(hasText(text(label)) and hasClickAction())
    private fun shown(t: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(t)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun itsStateIsChangedAndAFollowUpAddedDoneAndDeleted() {
        val id = openQuote()
        // The draft status button opens the list of statuses.
        button(R.string.od_status_draft).performClick()
        rule.onNodeWithText(text(R.string.od_status_approved)).performClick()
        // The new status is already in the database right after the click.
        assertEquals(EstadoOrcamento.APROVADO, db.getOrcamento(id)!!.estado)
        rule.onNodeWithText("Estado alterado: Rascunho → Aprovado").assertExists()

        rule.onNodeWithText(text(R.string.od_tab_followups)).performClick()
        button(R.string.od_add_followup_manual).performClick()
        // Text field 0 gets a date long past and field 2 gets the note; field 1 is left untouched.
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("2020-01-02")
        rule.onAllNodes(hasSetTextAction())[2].performTextReplacement("Ligar à Ana")
        button(R.string.save).performClick()
        // The note is in the dialog's field too, so the list is awaited by its overdue mark.
        shown(text(R.string.od_overdue))
        // The date typed in is saved with a 10:00 time.
        assertEquals("2020-01-02T10:00", db.getFollowUpsOrcamento(id).single().dataAgendada)
        rule.onNodeWithText("Ligar à Ana").assertExists()

        // Ticking the follow-up marks it done, after which its overdue mark goes away.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(10_000) { db.getFollowUpsOrcamento(id).single().feito }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.od_overdue))).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription(text(R.string.delete)).performClick()
        rule.waitUntil(10_000) { db.getFollowUpsOrcamento(id).isEmpty() }
        shown(text(R.string.od_no_followups))
    }

    @Test
    fun itsPdfIsWrittenAndItIsSentBySms() {
        val id = openQuote()
        button(R.string.od_pdf).performClick()
        val numero = db.getOrcamento(id)!!.numeroOrcamento
        // The file name swaps the quote number's slashes for dashes; reading as ISO-8859-1 maps
        // each byte to one character, so the first four are the PDF signature.
        assertEquals("%PDF", File(context.cacheDir, "orcamentos/orcamento_${numero.replace("/", "-")}.pdf").readText(Charsets.ISO_8859_1).take(4))

        ShadowSmsService.texts.clear()
        // The send button opens the choice of channel, and the SMS action sends the default body
        // at once.
        button(R.string.od_send_short).performClick()
        button(R.string.od_send_sms_action).performClick()
        assertEquals(listOf("912345678" to text(R.string.od_default_sms_body)), ShadowSmsService.texts)
        // The sending is logged as a quote event carrying the same body.
        assertTrue(db.getEventosOrcamento(id).any { it.tipo == TipoEventoOrcamento.ENVIADO_SMS && it.conteudo == text(R.string.od_default_sms_body) })
        // A draft sent to the client becomes sent.
        assertEquals(EstadoOrcamento.ENVIADO, db.getOrcamento(id)!!.estado)
    }

    @Test
    fun anApprovedQuoteIsConvertedIntoAJobAndDeletedAfterConfirmation() {
        val id = openQuote(EstadoOrcamento.APROVADO)
        // Converting asks for a target, and choosing the job type creates the job.
        button(R.string.tv_convert_button).performClick()
        button(R.string.tv_work_type).performClick()
        val jobId = db.getTrabalhoIdDoOrcamento(id)!!
        // The job copies the quote's item descriptions in their original order.
        assertEquals(listOf("Tinta", "Mão de obra"), db.getItensTrabalho(jobId).map { it.descricao })
        // After conversion the screen has moved on to the job route.
        assertEquals("trabalho_detail/{id}", nav.currentDestination?.route)
        shown(text(R.string.tv_linked_quote) + ": " + db.getOrcamento(id)!!.numeroOrcamento)

        // Back on the quote, it now offers a link to its job.
        rule.runOnUiThread { nav.popBackStack() }
        button(R.string.tv_view_trabalho).assertExists()
        button(R.string.delete).performClick()
        // The first delete is cancelled, so the quote is still there for the second try.
        button(R.string.cancel).performClick()
        button(R.string.delete).performClick()
        // Index 1 is the dialog's confirm button; index 0 is the screen's own delete button.
        rule.onAllNodes(hasText(text(R.string.delete)) and hasClickAction())[1].performClick()
        assertNull(db.getOrcamento(id))
        // After deletion the quote screen pops back to the start route.
        assertEquals("start", nav.currentDestination?.route)
    }

    @Test
    fun itIsSentByEmailWithItsPdfAndWithoutAnAddressNothingIsSent() {
        val greenMail = startGreenMail()
        try {
            // Points the app's SMTP settings at the GreenMail SMTPS listener, with SSL on.
            EmailConfigStore.save(context, SmtpConfig(host = greenMail.smtps.bindTo, port = greenMail.smtps.port,
                username = "loja@example.pt", password = "segredo", fromName = "Loja", useSsl = true))
            val id = openQuote()
            button(R.string.od_send_short).performClick()
            rule.onNodeWithText(text(R.string.od_tab_email)).performClick()
            button(R.string.od_send_email_action).performClick()
            // The main looper is idled on every poll so that work posted back from the send can
            // run; the wait allows 20 seconds.
            rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); db.getEventosOrcamento(id).any { it.tipo == TipoEventoOrcamento.ENVIADO_EMAIL } }
            val mail = greenMail.receivedMessages.single()
            val numero = db.getOrcamento(id)!!.numeroOrcamento
            assertEquals(text(R.string.od_default_subject_simple, numero, "Ana"), mail.subject)
            // Keeps only the bare address inside the angle brackets of the recipient string.
            assertEquals("ana@example.pt", mail.allRecipients.single().toString().substringAfter('<').trimEnd('>'))
            // Body part 1 of the multipart message is the attached PDF.
            assertEquals("orcamento_${numero.replace("/", "-")}.pdf", (mail.content as MimeMultipart).getBodyPart(1).fileName)
            assertEquals(text(R.string.od_email_sent_with_pdf), ShadowToast.getTextOfLatestToast())

            // A second draft quote with no email address, opened on the same route.
            val semEmail = quote(EstadoOrcamento.RASCUNHO, email = "")
            rule.runOnUiThread { nav.navigate("orcamento_detail/$semEmail") }
            button(R.string.od_send_short).performClick()
            rule.onNodeWithText(text(R.string.od_tab_email)).performClick()
            button(R.string.od_send_email_action).performClick()
            assertEquals(text(R.string.od_client_email_missing), ShadowToast.getTextOfLatestToast())
            // Nothing more reached the server.
            assertEquals(1, greenMail.receivedMessages.size)
            // A quote that could not be sent stays a draft.
            assertEquals(EstadoOrcamento.RASCUNHO, db.getOrcamento(semEmail)!!.estado)
        } finally {
            greenMail.stop()
        }
    }
}
