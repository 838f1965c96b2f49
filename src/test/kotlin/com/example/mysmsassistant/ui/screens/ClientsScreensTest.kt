/*
 * Drives the client screens (CSV import, client list, client editor and the main screen's
 * new-client button) under Robolectric, inside a NavHost that open builds with the app's route
 * strings. open also installs an ActivityResultRegistry that answers any launch with the Uri of
 * the cache-directory file named by picked, so the import runs without a system picker. The
 * screens do their database work off the main thread and finish it on the main looper, so the
 * await helpers sleep, idle that looper and check again, for up to 20 seconds. db reads whichever
 * database is active, which an import can change during a test.
 */
package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.mysmsassistant.MainScreen
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Looper
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// Tall enough that the import screen's back button does not cover its import button.
@Config(qualifiers = "h1000dp")
class ClientsScreensTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * Assigned during open's composition. Tests navigate with it on the UI thread and read
     * currentDestination from it.
     */
    private lateinit var nav: NavHostController
    /**
     * Changed between imports to make the picker return a different file.
     */
    private var picked = "clientes.csv"
    private val db get() = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))

    private fun open(start: String) = rule.setContent {
        nav = rememberNavController()
        // The file picker answers with the file named in picked.
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                // Every launch is answered at once with a file Uri, whatever the contract, so only
                // contracts whose result is a Uri can take this answer.
                override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(code, Uri.fromFile(File(context.cacheDir, picked)))
                }
            }
        }) {
            // The routes of AppNavigation that these screens use.
            NavHost(nav, start) {
                composable("import_screen") { MyImportCsvScreen(navController = nav) }
                composable("view_clients_screen") { MyViewClientsScreen(navController = nav) }
                // The id segment is typed Int, so the editor's route must carry a number.
                composable("edit_client_screen/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
                    MyEditClientScreen(navController = nav)
                }
                composable("main_screen") { MainScreen(nav) }
            }
        }
    }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Matches an editable node by its label or current text. The scroll is attempted and its
     * failure ignored, because nodes outside a scrollable container cannot be scrolled to.
     */
    private fun field(value: String) = rule.onNode(hasSetTextAction() and hasText(value)).apply { runCatching { performScrollTo() } }
    // Buttons of dialogs are not in a scrolling layout.
    private fun button(label: String) = rule.onNodeWithText(label).apply { runCatching { performScrollTo() } }
    // The screens' IO work ends on the main looper, which is run between two checks.
    private fun await(condition: () -> Boolean) = rule.waitUntil(20_000) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun awaitToast(message: String) = await { ShadowToast.getTextOfLatestToast() == message }
    private fun awaitText(value: String) = await { rule.onAllNodes(hasText(value)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aCsvGoesIntoANewActiveDatabaseShownInTheListAndAnotherFileIsRefused() {
        // A header and two clients. The txt file has the same content, so it can only be refused
        // for its type.
        File(context.cacheDir, "clientes.csv").writeText("Name,Phone Number\nAna Silva,912000001\nRui Costa,912000002\n")
        File(context.cacheDir, "clientes.txt").writeText("Name,Phone Number\nEva,912000003\n")
        open("import_screen")
        // A new database named Loja is created and made active before anything is imported.
        button(text(R.string.new_database_button)).performClick()
        rule.onNode(hasSetTextAction() and hasText(text(R.string.database_name_label))).performTextInput("Loja")
        button(text(R.string.confirm)).performClick()
        // import_csv_btn opens the picker, which is answered with clientes.csv. import_url_btn is
        // pressed next, and the success Toast is awaited.
        button(text(R.string.import_csv_btn)).performClick()
        button(text(R.string.import_url_btn)).performClick()
        awaitToast(text(R.string.toast_import_success))
        // The typed name "Loja" is lowercased into db_clients__loja.db.
        assertEquals("db_clients__loja.db", DatabaseSelector.getActiveDbName(context))

        picked = "clientes.txt"
        button(text(R.string.import_csv_btn)).performClick()
        button(text(R.string.import_url_btn)).performClick()
        // The refusal comes from the file's extension, and the error text names the file.
        awaitToast("Erro ao importar: Unsupported file type: clientes.txt")

        // NavController is driven from the UI thread.
        rule.runOnUiThread { nav.navigate("view_clients_screen") }
        awaitText("Ana Silva")
        rule.onNodeWithText("Rui Costa").assertExists()
        // Eva was only in the refused file.
        rule.onNodeWithText("Eva").assertDoesNotExist()
    }

    @Test
    fun aClientEditedFromTheListIsFoundBySearchAndByStatus() {
        db.insertOrUpdateClient(mapOf("name" to "Ana", "phone_number" to "912000001"))
        db.insertOrUpdateClient(mapOf("name" to "Rui", "phone_number" to "912000002"))
        // The status is set by id, looked up by its label among the default statuses.
        db.setClientStatus("912000001", db.getAllStatuses().first { it.label == "Inativo" }.id)
        open("view_clients_screen")
        awaitText("Ana")
        button("Ana").performClick()
        // The form loads the client's status last.
        await { rule.onAllNodes(hasText("Estado do cliente") and hasText("Inativo")).fetchSemanticsNodes().isNotEmpty() }
        // The only editable node reading "Ana" is the editor's name field.
        field("Ana").performTextReplacement("Ana Maria")
        rule.onNodeWithContentDescription("Escolher estado").performClick()
        rule.onNodeWithText("Lead").performClick()
        button("Salvar Alterações").performClick()
        // Back on the reloaded list: the form's field holds the new name before the save.
        await { nav.currentDestination?.route == "view_clients_screen" && rule.onAllNodes(hasText("Ana Maria") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Contacts carry the status as its label.
        assertEquals("Lead", db.getAllContacts().first { it.phoneNumber == "912000001" }.status)

        // onNode needs exactly one match, so the search box must be the only editable node on the
        // list with empty text.
        field("").performTextInput("maria")
        rule.onNodeWithText("Rui").assertDoesNotExist()
        rule.onNodeWithText("Ana Maria").assertExists()
        field("maria").performTextReplacement("")
        rule.onNodeWithText("Rui").assertExists()
        // The status chip (the card of Ana Maria also reads "Lead").
        rule.onNode(hasText("Lead") and !hasText("Ana Maria")).performClick()
        // The chip keeps only clients whose status is Lead.
        rule.onNodeWithText("Rui").assertDoesNotExist()
        rule.onNodeWithText("Ana Maria").assertExists()
    }

    @Test
    fun aStatusAndAColumnAreAddedAndRemoved() {
        open("view_clients_screen")
        rule.onNodeWithContentDescription(text(R.string.ec_manage_states)).performClick()
        field(text(R.string.ec_new_state_label)).performTextInput("VIP")
        button(text(R.string.ec_add_state_btn)).performClick()
        // The fifth status after the four defaults.
        await { rule.onAllNodes(hasContentDescription("Delete Status")).fetchSemanticsNodes().size == 5 }
        // VIP's delete icon is the fifth, after the four defaults. It is scrolled into view before
        // the click.
        rule.onAllNodes(hasContentDescription("Delete Status"))[4].performScrollTo().performClick()
        await { rule.onAllNodes(hasText("VIP")).fetchSemanticsNodes().isEmpty() }
        assertFalse(db.getAllStatuses().any { it.label == "VIP" })
        button(text(R.string.close)).performClick()

        rule.onNodeWithContentDescription(text(R.string.vcs_add_column_title)).performClick()
        field(text(R.string.vcs_column_name)).performTextInput("Código Postal")
        // The preview shows the stored form: "Código Postal" loses its accent, is lowercased and
        // has its space replaced with an underscore.
        rule.onNodeWithText("${text(R.string.vcs_will_be_saved_as)}: codigo_postal").assertExists()
        button(text(R.string.vcs_add)).performClick()
        awaitToast(text(R.string.vcs_field_added, "codigo_postal"))
        // The first part of getAllClientData is the list of column names.
        assertTrue("codigo_postal" in db.getAllClientData().first)

        // The screen's own connection keeps the column list its SELECT * was first prepared with
        // (Android's statement cache), so the list is opened anew to offer the new column.
        rule.runOnUiThread { nav.navigate("view_clients_screen") }
        rule.onNodeWithContentDescription(text(R.string.vcs_delete_columns_title)).performClick()
        awaitText("codigo_postal")
        button("codigo_postal").performClick()
        button(text(R.string.vcs_delete_selected)).performClick()
        // vcs_columns_removed is formatted with the count of removed columns, here 1.
        awaitToast(text(R.string.vcs_columns_removed, 1))
        assertFalse("codigo_postal" in db.getAllClientData().first)
    }

    // A field of the client editor, found as the node after its column's label.
    private fun typeIn(label: String, value: String) {
        // Label nodes and editable nodes are collected together in semantics order. The node right
        // after a label is taken as that label's field, so each field must follow its label.
        val nodes = rule.onAllNodes(hasSetTextAction() or hasText(label))
        val i = nodes.fetchSemanticsNodes().indexOfFirst { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == label } == true }
        nodes[i + 1].performScrollTo().performTextInput(value)
    }

    private fun addClient(name: String, phone: String, status: String? = null) {
        button(text(R.string.new_client)).performClick()
        // Waiting for the phone label means the editor's fields have been composed.
        awaitText("Phone number")
        typeIn("Name", name)
        // An empty phone leaves the field untouched, which exercises the required-phone check.
        if (phone.isNotEmpty()) typeIn("Phone number", phone)
        typeIn("Email", "${name.lowercase()}@example.pt")
        if (status != null) {
            rule.onNodeWithContentDescription("Escolher estado").performClick()
            awaitText(status)
            rule.onNodeWithText(status).performClick()
        }
        button("Salvar Alterações").performClick()
    }

    @Test
    fun theNewClientButtonAddsClientsAndRefusesOneWithoutAPhone() {
        // Adds the email column so the editor offers an Email field for typeIn.
        db.addMissingColumn("email")
        open("main_screen")
        addClient("Ana", "912000001", "Lead")
        // A successful save returns to the main screen.
        await { nav.currentDestination?.route == "main_screen" }
        addClient("Rui", "912000002")
        await { nav.currentDestination?.route == "main_screen" }
        addClient("Eva", "")
        awaitToast("Phone number is required")
        // A refused save keeps the editor on top.
        assertEquals("edit_client_screen/{id}", nav.currentDestination?.route)

        rule.runOnUiThread { nav.popBackStack() }
        button(text(R.string.clients)).performClick()
        awaitText("Rui")
        // Ana's card shows her status.
        rule.onNode(hasText("Ana") and hasText("Lead")).assertExists()
        rule.onNodeWithText("Eva").assertDoesNotExist()
        // A client saved without choosing a status reads back as an empty string.
        assertEquals(listOf("912000001" to "Lead", "912000002" to ""), db.getAllContacts().map { it.phoneNumber to it.status }.sortedBy { it.first })
        // The second part of getAllClientData holds rows keyed by column name.
        assertEquals(listOf("ana@example.pt", "rui@example.pt"), db.getAllClientData().second.map { it["email"] }.sortedBy { it })
    }
}
