/*
 * Launches EditCampaignActivity through ActivityScenario with a campaign id and a database name as
 * extras, against a database other than the active one. It checks what the editor lists, then
 * edits and saves, removes a client and deletes the campaign. The setup seeds three clients, a
 * campaign filtered on one city, and one SMS send. The compose rule's finders reach the launched
 * activity's content.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class EditCampaignScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    // The campaign lives in a database that is not the active one: only the intent's db_name finds it.
    private val db get() = DatabaseHelper(context, "outra.db")
    /**
     * Set by the setup to the campaign's row id.
     */
    private var id = 0L

    @Before
    fun data() {
        // One helper serves all the seeding, instead of a new one per use of the getter.
        val db = db
        db.insertOrUpdateClient(mapOf("phone_number" to "911111111", "name" to "Ana", "cidade" to "Lisboa"))
        db.insertOrUpdateClient(mapOf("phone_number" to "922222222", "name" to "João", "cidade" to "Lisboa"))
        db.insertOrUpdateClient(mapOf("phone_number" to "933333333", "name" to "Rui", "cidade" to "Porto"))
        id = db.criarCampanhaComMensagem("Verão", "Olá {name}", false)
        // The filter picks the two clients whose city contains Lisboa; the third, in Porto, stays
        // out.
        db.guardarFiltrosCampanha(id, listOf(Triple("cidade", "contains", "Lisboa")), emptyMap())
        // Only the first client has a send.
        db.registrarEnvioSmsParaCampanha(id, "911111111", "Ana", "Olá Ana", "sms", 1)
    }

    private fun text(res: Int, vararg args: Any) = context.getString(res, *args)
    private fun field(label: Int) = rule.onNode(hasSetTextAction() and hasText(text(label)))
    /**
     * onActivity hands the launched activity out of its callback, and waitForIdle lets its
     * composition settle before the caller looks for nodes.
     */
    private fun open(intent: Intent): ComponentActivity {
        lateinit var a: ComponentActivity
        ActivityScenario.launch<ComponentActivity>(intent).onActivity { a = it }
        rule.waitForIdle()
        return a
    }
    private fun editor() = open(Intent(context, EditCampaignActivity::class.java).putExtra("campanhaId", id).putExtra("db_name", "outra.db"))

    @Test
    fun theCampaignOfTheIntentIsShownEditedAndSaved() {
        editor()
        // The count reads 1 sent of 2 clients; waiting for it means the campaign has loaded.
        rule.waitUntil { rule.onAllNodesWithText(text(R.string.vc_text_sent_count, 1, 2)).fetchSemanticsNodes().isNotEmpty() }
        // Ana is a client and has a message sent; João is a client only.
        rule.onAllNodesWithText("Ana · 911111111").assertCountEquals(2)
        rule.onAllNodesWithText("João · 922222222").assertCountEquals(1)
        // The filter is shown as column, operator and value.
        rule.onNodeWithText("cidade contains Lisboa").assertExists()

        field(R.string.campaign_name).performTextReplacement("Inverno")
        field(R.string.campaign_message).performTextReplacement("Bom dia {name}")
        rule.onNodeWithText(text(R.string.save_changes)).performClick()
        // The saved name and message are polled from the database for up to 10 seconds.
        rule.waitUntil(10_000) { db.getNomeDaCampanha(id) == "Inverno" && db.getMensagemDaCampanha(id) == "Bom dia {name}" }
        // A toast confirms the update.
        rule.waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.vc_toast_campaign_updated) }
    }

    @Test
    fun aRemovedClientLeavesTheCampaignAndADeletedCampaignClosesTheEditor() {
        // Without a campaign id the editor ends at once.
        assertEquals(Lifecycle.State.DESTROYED, ActivityScenario.launch<ComponentActivity>(Intent(context, EditCampaignActivity::class.java)).state)

        val editor = editor()
        rule.waitUntil { rule.onAllNodesWithText("Ana · 911111111").fetchSemanticsNodes().isNotEmpty() }
        // The first remove button belongs to the first listed client; afterwards only the other
        // Lisboa client stays.
        rule.onAllNodesWithText(text(R.string.vc_button_remove_client))[0].performClick()
        assertEquals(listOf("922222222"), db.getClientesDaCampanha(id).map { it["phone_number"] })
        // The count becomes 1 of 1, so the send stays counted after its client leaves the
        // campaign.
        rule.onNodeWithText(text(R.string.vc_text_sent_count, 1, 1)).assertExists()

        rule.onNodeWithText(text(R.string.delete_campaign)).performClick()
        // Deletion goes through a yes in a confirmation.
        rule.onNodeWithText(text(R.string.yes)).performClick()
        // The editor finishes itself once the campaign is deleted.
        assertTrue(editor.isFinishing)
        assertTrue(db.getTodasCampanhas().none { it.id == id })
    }
}
