/*
 * Walks the email template wizard through create, edit and delete on the active database. The
 * screen sits alone in a NavHost. The helper opened before each test is the one the assertions
 * read, and it is closed after the test. The wizard goes name and layout, then extra elements,
 * then content. Next and Save sit in a bottom bar that press clicks without scrolling, while field
 * and click scroll the content first.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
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
class EmailTemplatesScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    private lateinit var db: DatabaseHelper

    @Before
    fun open() {
        db = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))
        // The client's cidade column is what makes "{cidade}" available as a tag.
        db.insertOrUpdateClient(mapOf("phone_number" to "912345678", "name" to "Ana", "cidade" to "Porto"))
        rule.setContent {
            val nav = rememberNavController()
            // The route of AppNavigation for this screen.
            NavHost(nav, "email_templates_screen") {
                composable("email_templates_screen") { EmailTemplatesScreen(nav) }
            }
        }
    }

    @After
    fun close() = db.close()

    private fun text(id: Int) = context.getString(id)
    /**
     * Matches the label or value exactly and scrolls the field into view before it is used.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    private fun click(label: String) = rule.onNodeWithText(label).performScrollTo().performClick()
    // The wizard's buttons stand in its bottom bar, outside the scrolled content.
    private fun press(label: String) = rule.onNodeWithText(label).performClick()
    private fun awaitText(label: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty() }
    // The switch of an extra element, in the order the editor lists them (the button is the fourth).
    private fun ctaSwitch() = rule.onAllNodes(isToggleable())[3].performScrollTo().performClick()

    @Test
    fun aTemplateIsCreatedEditedAndDeleted() {
        // Shown once the templates are loaded.
        awaitText(text(R.string.et_create_first_template))
        // With no templates, the screen offers to create the first one.
        press(text(R.string.et_create_first_template))
        field(text(R.string.et_template_name)).performTextInput("Promo")
        // Picking the modern layout's description stores layoutStyle "modern".
        click(text(R.string.et_template_modern_desc))
        press(text(R.string.et_next))
        // Switching the button element on reveals its text and URL fields.
        ctaSwitch()
        // These labels are matched as literal English text, not through string resources.
        field("Button text").performTextInput("Ver oferta")
        field("URL (optional)").performTextInput("https://exemplo.pt")
        press(text(R.string.et_next))
        field(text(R.string.et_header_title)).performTextInput("Novidades")
        field(text(R.string.et_main_text)).performTextInput("Olá")
        // The client columns are tags that the body takes.
        click("{cidade}")
        press(text(R.string.save))
        awaitText("Promo")
        // single() also checks that exactly one template exists.
        val created = db.getEmailTemplates().single()
        // The tag is added after the typed text with a space, giving "Olá {cidade}".
        assertEquals(listOf("modern", "Novidades", "Olá {cidade}", "Ver oferta", "https://exemplo.pt"),
            listOf(created.layoutStyle, created.headerTitle, created.bodyText, created.ctaText, created.ctaUrl))

        // Editing keeps the id; a switched-off element leaves the template.
        rule.onNodeWithContentDescription(text(R.string.et_edit_template)).performClick()
        // The wizard opens on the stored values, so the name field is found by its current text.
        field("Promo").performTextReplacement("Promo de verão")
        press(text(R.string.et_next))
        // The same switch now turns the button off.
        ctaSwitch()
        press(text(R.string.et_next))
        press(text(R.string.save))
        awaitText("Promo de verão")
        val edited = db.getEmailTemplates().single()
        // The id is unchanged, so the edit updated the row. The switched-off button leaves its
        // text and URL empty, while the body is kept.
        assertEquals(listOf(created.id, "Promo de verão", "", "", "Olá {cidade}"),
            listOf(edited.id, edited.titulo, edited.ctaText, edited.ctaUrl, edited.bodyText))

        // The template's delete button is found by its content description.
        rule.onNodeWithContentDescription(text(R.string.delete)).performClick()
        // The empty message appears once the list reloads with nothing in it.
        awaitText(text(R.string.et_no_templates_yet))
        assertEquals(0, db.getEmailTemplates().size)
    }
}
