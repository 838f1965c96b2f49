/*
 * Tests the notes screen through its English labels against the clientes.db database, reading
 * validation messages from ShadowToast. open() seeds client Ana Silva and sets a one-route
 * NavHost. The first test covers a note linked to a client found by search; the second covers a
 * checklist that is shown, ticked and deleted together with a general note. Database checks follow
 * the clicks directly, with no polling.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// A tall screen, so every item of the form is laid out.
@Config(qualifiers = "h2000dp")
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class NotesScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    /**
     * The database name is fixed here instead of being taken from DatabaseSelector.
     */
    private val db by lazy { DatabaseHelper(rule.activity, "clientes.db") }

    @Before
    fun open() {
        // The client that the search for "Ana" must find.
        DatabaseHelper(rule.activity, "clientes.db").insertOrUpdateClient(mapOf("phone_number" to "912345678", "name" to "Ana Silva"))
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "notes_screen") { composable("notes_screen") { NotesScreen(nav) } }
        }
    }

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun aNoteLinkedToAClientFoundBySearchIsSavedAndAnEmptyOneIsStopped() {
        // Creating a note without a title only shows a toast and writes nothing.
        click("Create note")
        assertEquals("Title is required.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, db.getAppNotes(null, null).size)

        click("Client")
        field("Search by letter/word").performTextInput("Ana")
        // The client is picked by clicking its phone number in the search results.
        click("912345678")
        rule.onNodeWithText("Selected: Ana Silva").assertExists()
        field("Title (required)").performTextInput("Orçamento")
        field("Content").performTextInput("Ligar amanhã")
        click("Create note")

        val note = db.getAppNotes(null, null).single()
        // A client note stores the entity type "client" and uses the phone number as its key.
        assertEquals(listOf("client", "912345678", "Orçamento", "Ligar amanhã"), listOf(note.entityType, note.entityKey, note.title, note.note))
    }

    @Test
    fun aListIsCreatedShownOpenedAndDeletedWithTheNote() {
        // A general note with an empty key, so that the created-notes view has a note to show
        // alongside the list.
        db.addAppNote("general", "", "Lembrete", "Encomendar tinta")
        click("List")
        field("List title (required)").performTextInput("Compras")
        for (item in listOf("Tinta", "Pincel", "Rolo")) {
            field("List item").performTextInput(item)
            // The first Add item button commits the text typed into the item field.
            rule.onAllNodesWithContentDescription("Add item")[0].performClick()
        }
        // Index 2 is the third item's remove button, which drops "Rolo" before the list is saved.
        rule.onAllNodesWithContentDescription("Remove")[2].performClick()
        click("Create list")
        val list = db.getAllNoteLists().single()
        assertEquals(listOf("Tinta", "Pincel"), db.getNoteListItems(list.id).map { it.text })

        click("Created notes")
        rule.onNodeWithText("Encomendar tinta").assertExists()
        click("Compras")
        // Ticks the first item, "Tinta", in the opened list.
        rule.onAllNodes(isToggleable())[0].performClick()
        click("Close")
        // One of the two items is now done, and the counter reflects that once the list is closed.
        rule.onNodeWithText("1/2 completed").assertExists()
        assertEquals(listOf(true, false), db.getNoteListItems(list.id).map { it.checked })

        // Each delete icon asks for confirmation; doing this twice removes both entries.
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        click("Delete")
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        click("Delete")
        // Neither the list nor the note is left.
        assertEquals(0, db.getAllNoteLists().size + db.getAppNotes(null, null).size)
    }
}
