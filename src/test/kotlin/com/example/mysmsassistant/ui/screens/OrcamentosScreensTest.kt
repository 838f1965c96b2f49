/*
 * Tests the quote list: filtering by state, opening a quote, and deleting one only after
 * confirmation. open() builds a NavHost with the list route and an empty detail route, so opening
 * a quote only records the route and its id argument. The database is reached lazily and makes
 * sure the quote tables exist. Both the list's loads and its deletions finish in the background,
 * so the test polls the screen or the database.
 */
package com.example.mysmsassistant.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.Orcamento
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OrcamentosScreensTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    /**
     * Creating the tables on first use lets quotes be seeded before any screen is shown.
     */
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)).also { it.ensureOrcamentosTables() } }
    private lateinit var nav: NavHostController

    private fun open(start: String) = rule.setContent {
        nav = rememberNavController()
        // The quote routes of AppNavigation.
        NavHost(nav, start) {
            composable("orcamentos_screen") { OrcamentoListScreen(nav) }
            // An empty destination, used only to check which id the list navigates with.
            composable("orcamento_detail/{id}", listOf(navArgument("id") { type = NavType.IntType })) { }
        }
    }

    private fun text(id: Int) = context.getString(id)

    @Test
    fun listFiltersByStateOpensAQuoteAndDeletesOneAfterAsking() {
        // Ana's quote is approved, while Rui's keeps the default state.
        val ana = db.criarOrcamento(Orcamento(titulo = "Portão", clienteNome = "Ana", total = 123.0, estado = EstadoOrcamento.APROVADO))
        db.criarOrcamento(Orcamento(titulo = "Cozinha", clienteNome = "Rui", total = 50.0))
        open("orcamentos_screen")
        // Waits for the background load to show Rui's quote exactly once.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Rui")).fetchSemanticsNodes().size == 1 }

        // The approved filter chip shows its count of one and hides Rui's quote.
        rule.onNodeWithText(context.getString(R.string.ol_state_with_count, text(R.string.od_status_approved), 1)).performClick()
        rule.onNodeWithText("Rui").assertDoesNotExist()
        rule.onNodeWithText("Ana").performClick()
        // The route argument is the created quote's id as an Int.
        assertEquals(ana.toInt(), nav.currentBackStackEntry!!.arguments!!.getInt("id"))

        rule.runOnUiThread { nav.popBackStack() }
        // The list is loaded again in the background.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(context.getString(R.string.all_with_count, 2))).fetchSemanticsNodes().isNotEmpty() }
        // The "all" chip, with a count of two, brings back both quotes.
        rule.onNodeWithText(context.getString(R.string.all_with_count, 2)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Rui")).fetchSemanticsNodes().size == 1 }
        // Index 1 is the delete button of Ana's card, as the final checks show.
        rule.onAllNodesWithContentDescription(text(R.string.ol_delete))[1].performClick()
        rule.onNodeWithText(text(R.string.cancel)).performClick()
        // Cancelling leaves both quotes in the database.
        assertEquals(2, db.getTodosOrcamentos().size)
        rule.onAllNodesWithContentDescription(text(R.string.ol_delete))[1].performClick()
        // The dialog's confirm button is the only clickable node whose text is the delete label;
        // the list's delete buttons carry that label only as a content description.
        rule.onNode(hasText(text(R.string.ol_delete)) and hasClickAction()).performClick()
        rule.waitUntil(10_000) { db.getTodosOrcamentos().size == 1 }
        rule.onNodeWithText("Ana").assertDoesNotExist()
        // Only Rui's quote is left.
        assertEquals("Rui", db.getTodosOrcamentos().single().clienteNome)
    }
}
