/*
 * Robolectric Compose tests that drive the agenda screen inside a one-route NavHost and check each
 * result both on screen and in the database the screen reads. Nodes are found through string
 * resources, and the shown week's events are read straight from DatabaseHelper. Background saves
 * and reloads are awaited by polling with waitUntil. Each test seeds events or preferences first
 * and then calls start(). open() creates the events table before every test, and settle() holds
 * each test open until no indeterminate progress bar is left.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.stubs.ShadowSmsService
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// Named to run after ChamarAiTest: a Compose test that runs before it (its Dispatchers.setMain/resetMain)
// leaves the Compose tests after it never idle.
class EventAgendaScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * Lazy, so the helper is built only once the rule's activity exists; it opens whichever
     * database DatabaseSelector reports as active.
     */
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    private val today = LocalDate.now()
    /**
     * The Monday of the current week: a Thursday gives the Monday three days earlier, and a Monday
     * gives itself.
     */
    private val monday = today.with(DayOfWeek.MONDAY)

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Takes the first match, because a label such as a client name can appear in more than one
     * node at once.
     */
    private fun click(label: String) = rule.onAllNodesWithText(label).onFirst().performClick()
    /**
     * Finds an editable node whose text matches the resource string, which is how a field is
     * reached by its label.
     */
    private fun field(label: Int) = rule.onNode(hasSetTextAction() and hasText(text(label)))
    /**
     * Bounds are ISO yyyy-MM-dd strings from LocalDate.toString(), running from the given Monday
     * to the Monday seven days later.
     */
    private fun weekEvents(from: LocalDate = monday) = db.getEventsForWeek(from.toString(), from.plusDays(7).toString())
    /**
     * waitForIdle runs inside the condition so pending composition and main-thread work settle
     * before each database read; the wait fails after 10 seconds.
     */
    private fun awaitWeek(check: (List<AgendaEvent>) -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); check(weekEvents()) }
    /**
     * The end day is six days after the start, so the label spans Monday to Sunday, with the year
     * shown only on the end date.
     */
    private fun weekLabel(from: LocalDate) = "${from.format(DateTimeFormatter.ofPattern("dd/MM"))} – " +
        from.plusDays(6).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    // The week row's two arrows come first among the clickables.
    private fun weekArrow(i: Int) = rule.onAllNodes(hasClickAction())[i]

    @Before
    fun open() {
        db.ensureEventsTable()
    }

    // No week load is left running into the next test class.
    @After
    fun settle() = rule.waitUntil(10_000) {
        // Any indeterminate progress indicator still in the tree means a week load has not
        // finished.
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
    }

    private fun start() = rule.setContent {
        // The route of AppNavigation that opens the agenda.
        val nav = rememberNavController()
        // The start route is the only destination, so AgendaScreen receives a real controller but
        // cannot navigate anywhere else.
        NavHost(nav, "agenda_screen") { composable("agenda_screen") { AgendaScreen(navController = nav) } }
    }

    private fun newEvent(name: String, phone: String = "") {
        // The new-event button has no text and is found by its content description.
        rule.onNodeWithContentDescription(text(R.string.ag_new_short)).performClick()
        field(R.string.ag_client).performTextInput(name)
        // The phone field is only typed into when a number is given; otherwise it stays at
        // whatever the dialog fills in.
        if (phone.isNotEmpty()) field(R.string.phone).performTextInput(phone)
        click(text(R.string.save))
        awaitListed(name)
    }

    // The dialog closes and the week reloads after the save's background write; until then the name is in the dialog's field.
    private fun awaitListed(name: String) = rule.waitUntil(10_000) {
        // The first check is that the dialog's client field has gone; the second is that the name
        // now appears in a node that is not editable, i.e. in the list.
        rule.onAllNodes(hasSetTextAction() and hasText(text(R.string.ag_client))).fetchSemanticsNodes().isEmpty() &&
            rule.onAllNodes(hasText(name) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Matches text in any node, so this succeeds only when the name is in neither the list nor a
     * dialog.
     */
    private fun awaitGone(name: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(name).fetchSemanticsNodes().isEmpty() }

    @Test
    fun eventsAreCreatedEditedAndDeletedInTheShownWeek() {
        start()
        // No client name: saving is refused.
        rule.onNodeWithContentDescription(text(R.string.ag_new_short)).performClick()
        // With the client field empty, the dialog's save button is disabled.
        rule.onNodeWithText(text(R.string.save)).assertIsNotEnabled()
        click(text(R.string.cancel))

        newEvent("Ana")
        newEvent("Bruno", "912345678")
        // Both saves have reached the database in the shown week.
        awaitWeek { it.size == 2 }
        rule.onNodeWithText("Bruno").assertExists()

        // Clicking a card opens it; the edit and remove actions carry literal Portuguese labels
        // rather than resources.
        click("Ana")
        click("Editar")
        field(R.string.ag_client).performTextReplacement("Ana Maria")
        click(text(R.string.save))
        // The database is checked first, then the screen, because the list reloads only after the
        // background write.
        awaitWeek { list -> list.any { it.contactName == "Ana Maria" } }
        awaitListed("Ana Maria")

        click("Ana Maria")  // folds Ana's card, still open from the edit
        click("Bruno")
        click("Remover")
        awaitWeek { it.size == 1 }
        // single() also asserts that exactly one event is left.
        val left = weekEvents().single()
        // Neither event was given a time, so each was stored starting today at 09:00 as an ISO
        // date-time string.
        assertEquals("Ana Maria" to "${today}T09:00", left.contactName to left.startAt)
        awaitGone("Bruno")
    }

    @Test
    fun theWeekMovesForwardAndBackWithItsEvents() {
        // The event is seeded in next week before start(), so the current week opens empty.
        val next = monday.plusWeeks(1)
        db.saveEvent(AgendaEvent(contactName = "Carla", startAt = "${next}T10:00", endAt = "${next}T11:00"))
        start()
        rule.onNodeWithText(weekLabel(monday)).assertExists()
        rule.onNodeWithText(text(R.string.agenda_no_events)).assertExists()

        // Index 1 is the forward arrow; index 0, used below, goes back.
        weekArrow(1).performClick()
        rule.onNodeWithText(weekLabel(next)).assertExists()
        // Selects next Monday by its day-of-month number before Carla's event is awaited.
        click("${next.dayOfMonth}")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Carla").fetchSemanticsNodes().isNotEmpty() }

        weekArrow(0).performClick()
        rule.onNodeWithText(weekLabel(monday)).assertExists()
        // Going back to the current week drops Carla's event from the screen.
        awaitGone("Carla")
    }

    @Test
    fun typeAndStatusAreAddedAndTheReminderSmsIsSent() {
        // Seeded with a phone and a 15:30 start but no type or status, so the defaults apply.
        db.saveEvent(AgendaEvent(phone = "912345678", contactName = "Bruno", startAt = "${today}T15:30", endAt = "${today}T16:00"))
        // The shadow records every SMS sent; it is cleared so that the final comparison sees only
        // this test's message.
        ShadowSmsService.texts.clear()
        start()
        rule.onNodeWithContentDescription("Gerir padrões").performClick()
        // The same steps add one entry to the event-type list and one to the status list.
        for ((label, name) in listOf(R.string.ag_event_types to "Reunião", R.string.ag_statuses to "Adiado")) {
            click(text(label))
            click("+ Aggiungi nuovo")
            rule.onNode(hasSetTextAction()).performTextInput(name)
            // The add field's check button: the clickable without text beside it.
            rule.onNode(hasClickAction() and !hasSetTextAction() and hasAnySibling(hasSetTextAction()) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        }
        click(text(R.string.ag_ok))
        // Event types are kept newline-separated under one key in the app_prefs preferences (mode
        // 0 is private); the default "Consulta" comes first and the added type follows it.
        assertEquals("Consulta\nReunião", context.getSharedPreferences("app_prefs", 0).getString("agenda_event_types", ""))

        click("Pendente")  // the status chip opens the picker with the added status
        click("Adiado")
        // The status change is saved to the database in the background, so it is awaited there.
        awaitWeek { it.single().status == "Adiado" }

        click("Bruno")
        click(text(R.string.send_sms))
        rule.onAllNodesWithText(text(R.string.send_sms)).onLast().performClick()  // the dialog's send button
        awaitWeek { it.single().smsSent }
        // The expected text is the reminder template filled with the contact, the default type,
        // the time phrase and the ISO date.
        val expected = text(R.string.ag_default_reminder_text, "Bruno", "Consulta", text(R.string.ag_at_time, "15:30"), today.toString())
        // Exactly one SMS was sent, to the event's phone, and it carries that text.
        assertEquals(listOf("912345678" to expected), ShadowSmsService.texts)
    }
}
