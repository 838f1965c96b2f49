/*
 * Tests the invitations screen: the wizard that creates an invitation and sends it by SMS and
 * email, the stats and filters of an invitation's participant list, the sending of pending
 * messages, and the disabled step when the event has no name. Before each test, a GreenMail server
 * is started and an SmtpConfig for it is saved, the SMS recorder is cleared, and three clients
 * with emails are stored, two of them sharing the surname used as a filter. assembleia creates an
 * invitation directly in the database and opens it in the list. The other tests go through the
 * wizard from show. Sent texts are read from ShadowSmsService.texts and mails from GreenMail, and
 * send results arrive as Toasts awaited through the main looper.
 */
package com.example.mysmsassistant.ui.screens

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.SmtpConfig
import com.example.mysmsassistant.email.startGreenMail
import com.example.mysmsassistant.stubs.ShadowSmsService
import com.icegreen.greenmail.util.GreenMail
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ConvocatoriasScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    private lateinit var greenMail: GreenMail
    private lateinit var db: DatabaseHelper

    @Before
    fun open() {
        greenMail = startGreenMail()
        // The screen's mail sender is pointed at the server's SMTPS port on the loopback address,
        // with SSL on.
        EmailConfigStore.save(context, SmtpConfig(host = "127.0.0.1", port = greenMail.smtps.port,
            username = "loja@example.pt", password = "segredo", fromName = "Loja", useSsl = true))
        ShadowSmsService.texts.clear()
        db = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana Silva", "email" to "ana@example.pt"))
        db.insertOrUpdateClient(mapOf("phone_number" to "922222222", "name" to "Rui Silva", "email" to "rui@example.pt"))
        db.insertOrUpdateClient(mapOf("phone_number" to "933333333", "name" to "Eva Costa", "email" to "eva@example.pt"))
    }

    @After
    fun stop() = greenMail.stop()

    private fun show() = rule.setContent {
        val nav = rememberNavController()
        // The route of AppNavigation that opens this screen.
        NavHost(nav, "convocatorias_screen") {
            composable("convocatorias_screen") { ConvocatoriasScreen(navController = nav) }
        }
    }

    /**
     * index picks among nodes with the same text. The node is scrolled into view so it can be
     * clicked even when off screen.
     */
    private fun node(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performScrollTo()
    // A history line: its time, then the event.
    private fun logged(event: String) = rule.onNode(hasText(event, substring = true)).performScrollTo()
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    // The send's Toast is posted through Dispatchers.Main, to the main looper.
    private fun awaitToast(text: String) {
        // runCatching swallows waitUntil's timeout, so the assertEquals below fails showing the
        // expected text and the last Toast instead.
        runCatching {
            rule.waitUntil(20_000) {
                ShadowLooper.idleMainLooper()
                ShadowToast.getTextOfLatestToast() == text
            }
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anInvitationToTwoFilteredClientsIsSentBySmsAndEmailAndAudited() {
        show()
        node("Event details").performClick()
        field("Event name").performTextInput("Jantar de Natal")
        node("Event date").performClick()
        // The date field opens a platform DatePickerDialog, which is taken as the latest dialog.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so 11 is December and the field then reads
        // 2030-12-20.
        picker.updateDate(2030, 11, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
        node("2030-12-20").assertExists()
        node("Choose recipients").performClick()
        // The filter value keeps the two Silva clients and drops the third client.
        field("Value").performTextInput("Silva")
        node("Continuar para o resumo").performClick()
        node("Ana Silva · 911111111").assertExists()
        node("Continue to sending").performClick()

        node("SMS + Email").performClick()
        // Both {nome} and {name} are filled, as are {phone} and {email}, as the checks below show.
        field("SMS message").performTextInput("Olá {nome}, vens? Responde para {phone}")
        field("Email subject").performTextInput("Convite {name}")
        field("Email message").performTextInput("Olá {nome} ({email})")
        // The scroll goes through the scrollable container, because performScrollTo needs the node
        // to exist already.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Create and send"))
        node("Create and send").performClick()
        // Two registrations were created and none failed.
        awaitToast("Convocatoria enviada: 2 registo(s), 0 falha(s)")

        assertEquals(
            listOf("911111111" to "Olá Ana Silva, vens? Responde para 911111111", "922222222" to "Olá Rui Silva, vens? Responde para 922222222"),
            ShadowSmsService.texts
        )
        val mails = greenMail.receivedMessages.sortedBy { it.subject }
        assertEquals(listOf("Convite Ana Silva", "Convite Rui Silva"), mails.map { it.subject })
        // Sorted by subject, so the second mail is Rui's.
        assertEquals("Olá Rui Silva (rui@example.pt)", mails[1].content)

        rule.onNodeWithText("Invitations").performClick()
        node("Jantar de Natal").performClick()
        node("2030-12-20").assertExists()
        // Total counts the invitation's participants.
        node("Total: 2").assertExists()
        node("History").performClick()
        // Ana's history: the SMS and the email of the send, each with its time.
        listOf("SMS_QUEUED: 911111111", "EMAIL_SENT: ana@example.pt").forEach { logged(it) }
    }

    @Test
    fun repliesShowInTheStatsAndTheListFiltersByReplyAndName() {
        // SMS is on and email off for this invitation.
        val id = assembleia(true, false)
        // Pending participants by name: Ana, then Rui; the first "Yes"/"No" is the filter chip.
        node("Yes", 1).performClick()
        // Replied rows sort after the pending ones: Rui is now first.
        node("No", 1).performClick()
        // Both replied, one yes and one no, so nobody is pending.
        listOf("Total: 2", "Responded: 2", "Pending: 0", "Yes: 1", "No: 1").forEach { node(it).assertExists() }
        assertEquals(listOf("yes", "no"), db.getRsvpParticipants(id).sortedBy { it.clientName }.map { it.responseStatus })

        node("Yes").performClick()
        rule.waitForIdle()
        // Rui answered no, so the yes filter hides him.
        assertEquals(0, rule.onAllNodesWithText("Rui Silva").fetchSemanticsNodes().size)
        node("All").performClick()
        field("Search participants").performTextInput("Rui")
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("Ana Silva").fetchSemanticsNodes().size)
        node("Rui Silva").assertExists()
    }

    @Test
    fun sendPendingSendsWhatWasNotSentYetAndLogsIt() {
        // Both channels are on, and Ana's SMS is marked as already sent, so what is pending is
        // Rui's SMS and both emails.
        val id = assembleia(true, true)
        db.markRsvpParticipantSmsSent(db.getRsvpParticipants(id).first { it.clientName == "Ana Silva" }.id)
        node("Send pending").performClick()
        awaitToast("SMS: 1, Email: 2")
        // Only Rui gets a text, from the invitation's SMS template.
        assertEquals(listOf("922222222" to "Vens, Rui Silva?"), ShadowSmsService.texts)
        assertEquals(listOf("Assembleia Ana Silva", "Assembleia Rui Silva"), greenMail.receivedMessages.map { it.subject }.sorted())
        node("History", 1).performClick()
        listOf("SMS sent later", "Email sent later").forEach { logged(it) }
    }

    /** An invitation of Ana and Rui made without the wizard, opened in the list. */
    private fun assembleia(sendSms: Boolean, sendEmail: Boolean): Long {
        // The SMS template and the email subject given here are the ones that
        // sendPendingSendsWhatWasNotSentYetAndLogsIt checks in its results.
        val id = db.createRsvpWithParticipants("Assembleia", "2030-03-01", sendSms, sendEmail, "Vens, {nome}?", "Assembleia {name}", "Até lá", listOf(
            mapOf("phone_number" to "911111111", "name" to "Ana Silva", "email" to "ana@example.pt"),
            mapOf("phone_number" to "922222222", "name" to "Rui Silva", "email" to "rui@example.pt")
        ))
        show()
        rule.onNodeWithText("Invitations").performClick()
        node("Assembleia").performClick()
        return id
    }

    @Test
    fun anInvitationWithoutANameCannotGoOn() {
        show()
        node("Event details").performClick()
        // With no event name, the step after the details stays disabled.
        node("Choose recipients").assertIsNotEnabled()
    }
}
