/*
 * Walks the campaign wizard of CreateCampaignScreen into its message-templates screen and back,
 * checking the templates table after every change. open() registers DialogLayoutAtDraw with
 * Espresso's IdlingRegistry, seeds one client and sets the content, and stopLayingOutDialogs
 * unregisters it again afterwards. Waits poll either the semantics tree or getTemplates(db),
 * because loads and saves finish in the background.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.espresso.IdlingRegistry
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MessageTemplatesScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * A getter rather than a stored value, so every access builds a new DatabaseHelper on the
     * active database.
     */
    private val db get() = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))

    @Before
    fun open() {
        IdlingRegistry.getInstance().register(DialogLayoutAtDraw)
        // A single client, so the wizard's included-clients count reads 1.
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana", "cidade" to "Lisboa"))
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "create_campaign_screen") { composable("create_campaign_screen") { CreateCampaignScreen(nav) } }
        }
    }

    @After
    fun stopLayingOutDialogs() { IdlingRegistry.getInstance().unregister(DialogLayoutAtDraw) }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * click scrolls the node into view before clicking, while press clicks directly.
     */
    private fun click(label: String) = rule.onNodeWithText(label).performScrollTo().performClick()
    private fun press(label: String) = rule.onNodeWithText(label).performClick()
    private fun field(label: Int) = rule.onNode(hasSetTextAction() and hasText(text(label)))
    // What the wizard loads in the background.
    private fun awaitText(t: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun awaitTemplates(expected: List<Pair<String, String>>) =
        rule.waitUntil(10_000) { getTemplates(db).map { it.titulo to it.mensagem } == expected }

    @Test
    fun aTemplateIsCreatedWithATagEditedPickedInTheWizardAndDeleted() {
        // Two continue steps bring the wizard to the client step.
        click(text(R.string.continue_arrow))
        click(text(R.string.continue_arrow))
        click(text(R.string.cc_view_clients_arrow))
        awaitText("${text(R.string.cc_clients_included_count)}: 1")
        click(text(R.string.mt_templates_title))
        rule.onNodeWithText(text(R.string.mt_no_templates)).assertExists()

        rule.onNodeWithContentDescription(text(R.string.mt_new_template)).performClick()
        field(R.string.mt_title_label).performTextInput("Aniversário")
        field(R.string.campaign_message).performTextInput("Olá")
        // The tag chip appends the placeholder to the message, turning "Olá" into "Olá {name}".
        press("{name}")
        press(text(R.string.save))
        awaitTemplates(listOf("Aniversário" to "Olá {name}"))

        press("Aniversário")
        // The edit and delete actions use literal labels rather than resources.
        press("Editar")
        field(R.string.mt_title_label).performTextReplacement("Parabéns")
        press(text(R.string.save))
        awaitTemplates(listOf("Parabéns" to "Olá {name}"))
        // The saved-templates counter still shows one after the edit, since the title was replaced
        // and no new template was created.
        rule.onNodeWithText("${text(R.string.mt_saved_templates_count)}: 1").assertExists()

        // Back in the wizard, the picker offers the saved template and fills the message with it.
        rule.onNodeWithContentDescription(text(R.string.back)).performClick()
        // The picker's label includes the template count, so it appears only once the templates
        // have been loaded.
        awaitText(text(R.string.cc_load_template_count, 1))
        click(text(R.string.cc_load_template_count, 1))
        click("Parabéns")
        // Choosing the template fills the wizard's message field with its text.
        rule.onNode(hasSetTextAction() and hasText("Olá {name}")).assertExists()

        click(text(R.string.mt_templates_title))
        press("Parabéns")
        press("Excluir")
        awaitTemplates(emptyList())
        // After deletion the title is gone from every node on screen.
        assertEquals(0, rule.onAllNodes(hasText("Parabéns")).fetchSemanticsNodes().size)
    }
}
