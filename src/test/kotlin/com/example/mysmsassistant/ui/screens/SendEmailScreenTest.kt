/*
 * Drives the email campaign screen and the settings screen end to end under Robolectric, sending
 * real SMTP traffic to an in-process GreenMail server. Before each test, start seeds the database
 * with three clients, only two of them with an email, one template with placeholder tags and one
 * email campaign. open then hosts the screens in a NavHost, and the tests click through them by
 * visible text. Assertions read the messages GreenMail received, the toast Robolectric recorded
 * and the send statistics stored for the campaign. open must run after start has seeded the data,
 * and stop shuts down both the server and the database after every test.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.email.EmailConfigStore
import com.example.mysmsassistant.email.EmailTemplate
import com.example.mysmsassistant.email.SmtpConfig
import com.example.mysmsassistant.email.startGreenMail
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.GreenMailUtil
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SendEmailScreenTest {
    /**
     * Hosts the content in a plain ComponentActivity, and passes Dispatchers.Main as the coroutine
     * context the rule uses for composition effects.
     */
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    /**
     * This is a getter, so each use reads the activity the rule has already launched instead of
     * capturing it when the instance is built.
     */
    private val context get() = rule.activity
    private lateinit var nav: NavHostController
    private lateinit var greenMail: GreenMail
    private lateinit var db: DatabaseHelper
    /**
     * Holds the id returned when the campaign is created, and feeds both the direct route and the
     * statistics checks.
     */
    private var campanhaId = 0L

    @Before
    fun start() {
        // The SMTPS endpoint of this server supplies the host and port that open saves as the SMTP
        // settings.
        greenMail = startGreenMail()

        db = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))
        db.insertOrUpdateClient(mapOf("phone_number" to "912345678", "name" to "Ana", "cidade" to "Porto"))
        db.insertOrUpdateClient(mapOf("phone_number" to "913333333", "name" to "Rui", "cidade" to "Braga"))
        db.insertOrUpdateClient(mapOf("phone_number" to "914444444", "name" to "Eva", "cidade" to "Faro"))
        // Only two of the three clients get an email, so the campaign counts three clients but
        // only two recipients.
        db.setClientEmail("912345678", "ana@example.pt")
        db.setClientEmail("913333333", "rui@example.pt")
        // The header uses {nome} and the body uses {cidade} and {name}; the assertions below
        // expect both name tags to resolve to the client's name.
        db.saveEmailTemplate(EmailTemplate(titulo = "Promo", headerTitle = "Olá {nome}", bodyText = "Oferta em {cidade} para {name}"))
        // The returned id is kept because the third test navigates straight to this campaign and
        // reads its statistics.
        campanhaId = db.criarCampanhaComMensagem("Verão", "", true, "email")
    }

    @After
    fun stop() {
        greenMail.stop()
        db.close()
    }

    /**
     * With smtp true, the settings point at GreenMail's SMTPS bind address and port with SSL on;
     * with false, nothing is saved, which the not-configured test relies on.
     */
    private fun open(smtp: Boolean) {
        if (smtp) EmailConfigStore.save(context, SmtpConfig(host = greenMail.smtps.bindTo, port = greenMail.smtps.port,
            username = "loja@example.pt", password = "segredo", fromName = "Loja", useSsl = true))
        rule.setContent {
            // nav is assigned inside the composition so that tests can call navigate on it after
            // setContent.
            nav = rememberNavController()
            // The routes of AppNavigation for this screen, and the settings with their SMTP section.
            NavHost(nav, "send_email_screen") {
                composable("send_email_screen") { MySendEmailScreen(nav) }
                composable("send_email_screen/{campanhaId}", listOf(navArgument("campanhaId") { type = NavType.IntType })) { MySendEmailScreen(nav) }
                composable("settings_screen") { SettingsScreen(nav) {} }
            }
        }
    }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Scrolls before clicking because the label may lie below the visible area; onNodeWithText
     * fails if no node or several nodes match.
     */
    private fun click(label: String) = rule.onNodeWithText(label).performScrollTo().performClick()

    @Test
    fun campaignSentToTheClientsWithEmailWithTheirTagsAndListedWithItsCounts() {
        open(smtp = true)
        // Campaigns load asynchronously, so the test polls for up to ten seconds before clicking.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Verão")).fetchSemanticsNodes().isNotEmpty() }
        click("Verão")
        // A count of 3 is every client in the campaign, before a template narrows the list to
        // clients with an email.
        click(text(R.string.email_send_with_count, 3))
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Promo")).fetchSemanticsNodes().isNotEmpty() }
        click("Promo")
        // Choosing the template fills an editable field with its header, with the tags still
        // unresolved.
        rule.onNode(hasSetTextAction() and hasText("Olá {nome}")).assertExists()
        // The recipients load in the background.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.email_send_with_count, 2))).fetchSemanticsNodes().isNotEmpty() }
        click(text(R.string.email_send_with_count, 2))

        // The results summary (sent, failed, pending) shows once the send has finished.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text(R.string.email_failed_plural))).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(2, greenMail.receivedMessages.size)
        // Recipients may print as "Name <address>"; substringAfter keeps the whole string when
        // there is no '<', and trimEnd drops the closing '>'. single() also asserts one recipient
        // per message.
        val byTo = greenMail.receivedMessages.associateBy { it.allRecipients.single().toString().substringAfter('<').trimEnd('>') }
        assertEquals(setOf("ana@example.pt", "rui@example.pt"), byTo.keys)
        assertEquals("Olá Ana", byTo.getValue("ana@example.pt").subject)
        assertEquals("Olá Rui", byTo.getValue("rui@example.pt").subject)
        assertEquals(true, GreenMailUtil.getBody(byTo.getValue("rui@example.pt")).contains("Oferta em Braga para Rui"))

        // Back in the list: 3 clients in the campaign, 2 sent, 1 pending.
        rule.onNodeWithContentDescription(text(R.string.back)).performClick()
        // The partial-status label shows in the list once only some of the campaign's clients have
        // been sent.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.email_status_partial))).fetchSemanticsNodes().isNotEmpty() }
        click("Verão")
        click(text(R.string.email_send_with_count, 1))
        // The pair reads as two sent out of three clients.
        assertEquals(Pair(2, 3), db.getEstatisticasEnvio(campanhaId))
        // Reopened, the two clients already sent are not pending again.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.email_send_with_count, 0))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theStateChipsFilterTheCampaigns() {
        open(smtp = true)
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Verão")).fetchSemanticsNodes().isNotEmpty() }
        // A count of 1 under "all" shows the seeded campaign is the only one.
        rule.onNodeWithText(text(R.string.all_with_count, 1)).assertExists()
        // Nothing has been sent, so the completed filter hides the campaign and the pending filter
        // shows it.
        click(text(R.string.sc_completed_feminine))
        rule.onNodeWithText(text(R.string.email_no_campaigns_for_filter)).assertExists()
        rule.onNodeWithText("Verão").assertDoesNotExist()
        click(text(R.string.sc_pending_plural))
        rule.onNodeWithText("Verão").assertExists()
    }

    @Test
    fun withNoSmtpSettingsTheSendFailsWithItsMessageAndSendsNothing() {
        open(smtp = false)
        // Skips the list and opens the campaign route directly; navigate runs on the UI thread.
        rule.runOnUiThread { nav.navigate("send_email_screen/$campanhaId") }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Promo")).fetchSemanticsNodes().isNotEmpty() }
        click("Promo")
        // The recipients load in the background.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text(R.string.email_send_with_count, 2))).fetchSemanticsNodes().isNotEmpty() }
        click(text(R.string.email_send_with_count, 2))
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text(R.string.smtp_not_configured) }
        assertEquals(0, greenMail.receivedMessages.size)
        // Neither the failed attempt nor anything else counted as sent, so the pair stays at zero
        // out of three.
        assertEquals(Pair(0, 3), db.getEstatisticasEnvio(campanhaId))
    }

    @Test
    fun settingsSendAnEmailToTheSmtpAccount() {
        open(smtp = true)
        rule.runOnUiThread { nav.navigate("settings_screen") }
        click(text(R.string.settings_send_email))
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text(R.string.settings_smtp_test_success))).fetchSemanticsNodes().isNotEmpty() }
        // The settings test sends to the SMTP username's own address, extracted here the same way
        // as above.
        assertEquals("loja@example.pt", greenMail.receivedMessages.single().allRecipients.single().toString().substringAfter('<').trimEnd('>'))
    }
}
