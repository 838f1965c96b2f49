/*
 * Launches MainActivity under Robolectric and checks its startup, that every menu entry reaches
 * its destination, and that the agenda and follow-up workers post notifications. A rule chain runs
 * a watcher before the activity rule, so WorkManager, the notification permission and the device
 * id are set before the activity is created. Tests reach the app's NavController through
 * navControllerHolder and poll its current route instead of assuming it has changed. Worker tests
 * build each worker directly and read posted notifications from the shadow NotificationManager.
 */
package com.example.mysmsassistant

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.ui.screens.CampanhasActivity
import com.example.mysmsassistant.ui.screens.VerCampanhasCriadasActivity
import com.example.mysmsassistant.workers.AgendaWorker
import com.example.mysmsassistant.workers.FollowUpWorker
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Not annotated as a rule itself; it is placed inside the chain below so that the watcher's
     * starting() runs before the activity launches.
     */
    private val activity = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    // Before MainActivity starts: WorkManager (the manifest's provider does it on a device), the notification
    // permission, a device id for the
    // licence requests, and for one test a saved licence.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            WorkManagerTestInitHelper.initializeTestWorkManager(context)
            shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
            // Only a test whose method name begins with aSavedLicence, here the second test,
            // starts with a stored licence.
            if (description.methodName.startsWith("aSavedLicence"))
                LicenseManager.saveLicense(context, "ABCD-1234", "ana@example.pt", "2027-01-01", false)
        }
    }).around(activity)

    /**
     * The !! fails at once if the holder's first slot is still null when read.
     */
    private val nav get() = navControllerHolder[0]!!
    /**
     * Polls the current route for up to 20 000 ms and fails the test if it never matches.
     */
    private fun awaitRoute(route: String) = activity.waitUntil(20_000) { nav.currentDestination?.route == route }

    @Test
    fun startsWithItsWorkersScheduledAndTheGateOpensSettingsWithoutALicence() {
        // With no stored licence, the route the activity settles on is settings_screen.
        awaitRoute("settings_screen")
        println("MainActivity opened: ${nav.currentDestination?.route}")
        val work = WorkManager.getInstance(context)
        // Exactly one entry per unique name shows that startup enqueues agenda_check and
        // followup_check once each.
        assertEquals(1, work.getWorkInfosForUniqueWork("agenda_check").get().size)
        assertEquals(1, work.getWorkInfosForUniqueWork("followup_check").get().size)
    }

    @Test
    fun aSavedLicenceThatCannotBeValidatedIsClearedAndOpensSettings() {
        awaitRoute("settings_screen")
        // The licence saved by the watcher has been cleared by the time settings opens, since the
        // saved key reads as an empty string.
        assertEquals("", LicenseManager.getSavedLicenseKey(context))
    }

    @Test
    fun behindTheGateEveryMenuCardAndHeroButtonOpensItsScreen() {
        awaitRoute("settings_screen")
        val opens = listOf(
            R.string.new_quote to "create_orcamento_screen", R.string.new_client to "edit_client_screen/{id}",
            R.string.quotes to "orcamentos_screen", R.string.clients to "view_clients_screen",
            R.string.ms_prices to "produtos_screen", R.string.sms_campaign to "create_campaign_screen",
            R.string.email_campaign to "send_email_screen", R.string.campaigns to "convocatorias_screen",
            R.string.ms_templates to "email_templates_screen", R.string.agenda to "agenda_screen",
            R.string.history to "view_history_screen", R.string.dashboard to "dashboard_screen",
            R.string.import_csv to "import_screen", R.string.tv_section_title to "trabalhos_screen",
            R.string.notes to "notes_screen"
        )
        // These two entries start separate activities instead of navigating, so they are checked
        // through the next started intent.
        val starts = listOf(R.string.ac_created_campaigns to VerCampanhasCriadasActivity::class.java, R.string.ms_manage_campaigns to CampanhasActivity::class.java)
        fun click(label: Int) {
            // Each click first returns to main_screen, calling navigate on the UI thread, so every
            // card is clicked from the same screen.
            activity.runOnUiThread { nav.navigate("main_screen") }
            awaitRoute("main_screen")
            val text = context.getString(label)
            // performScrollToNode brings the labelled card into view inside the scrollable
            // container before it is clicked.
            activity.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
            activity.onNodeWithText(text).performClick()
        }
        for ((label, route) in opens) { click(label); awaitRoute(route) }
        for ((label, started) in starts) {
            click(label)
            // nextStartedActivity takes the oldest intent not yet read, so each check sees the
            // activity started by its own click.
            assertEquals(started.name, shadowOf(activity.activity).nextStartedActivity.component?.className)
        }
    }

    /**
     * Follow-ups are written with a space between date and time, and agenda events with a literal
     * T; each worker test uses the matching pattern.
     */
    private val minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    private val agendaMinute = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
    private fun notifications() =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Builds the worker outside WorkManager and blocks until startWork's future yields its Result.
     */
    private fun run(worker: Class<out ListenableWorker>) =
        TestListenableWorkerBuilder.from(context, worker).build().startWork().get()

    @Test
    fun theAgendaWorkerNotifiesAnEventDueWithinHalfAnHourOnce() {
        val db = DatabaseHelper(context)
        db.saveEvent(AgendaEvent(contactName = "Ana", startAt = LocalDateTime.now().plusHours(2).format(agendaMinute)))
        run(AgendaWorker::class.java)
        // An event two hours away produces no notification.
        assertEquals(0, notifications().size)

        // An event 20 minutes away is notified, and running the worker twice still leaves one
        // notification, so a later run does not notify the same event again.
        db.saveEvent(AgendaEvent(contactName = "Rui", startAt = LocalDateTime.now().plusMinutes(20).format(agendaMinute)))
        run(AgendaWorker::class.java)
        run(AgendaWorker::class.java)
        assertEquals(listOf("Agenda: Consulta — Rui"), notifications().map { shadowOf(it).contentTitle })
    }

    @Test
    fun theFollowUpWorkerNotifiesAFollowUpDueToday() {
        val db = DatabaseHelper(context)
        // A follow-up one hour ahead is not yet due, so nothing is posted.
        db.addFollowUp("912345678", LocalDateTime.now().plusHours(1).format(minute), "Ligar")
        run(FollowUpWorker::class.java)
        assertEquals(0, notifications().size)

        // The follow-up a minute in the past is posted, with Follow-up agendado as its content
        // text.
        db.addFollowUp("912345678", LocalDateTime.now().minusMinutes(1).format(minute), "")
        run(FollowUpWorker::class.java)
        assertEquals(listOf("Follow-up agendado"), notifications().map { shadowOf(it).contentText })
    }
}
