package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ProdutosScreenTest {
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    private val db by lazy { DatabaseHelper(context, DatabaseSelector.getActiveDbName(context)) }
    /**
     * A getter, so the cache folder is resolved from the current activity.
     */
    private val csv get() = File(context.cacheDir, "produtos.csv")

    @Before
    fun open() {
        rule.setContent {
            val nav = rememberNavController()
            // The document picker answers with produtos.csv.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = object : ActivityResultRegistry() {
                    override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                        dispatchResult(code, Uri.fromFile(csv))
                    }
                }
            }) {
                NavHost(nav, "produtos_screen") { composable("produtos_screen") { ProdutosScreen(nav) } }
            }
        }
    }

    private fun text(id: Int) = context.getString(id)
    private fun field(label: Int) = rule.onNode(hasSetTextAction() and hasText(text(label)))
    /**
     * getTodosProdutos returns products by name, which the expected lists below rely on.
     */
    private fun produtos() = db.getTodosProdutos().map { Triple(it.nome, it.categoriaNome, it.preco) }

    private fun novoProduto(nome: String, preco: String) {
        rule.onNodeWithContentDescription(text(R.string.new_product)).performClick()
        field(R.string.ps_product_name).performTextInput(nome)
        field(R.string.price_eur).performTextInput(preco)
        // "Geral" is the category field's starting value; clicking it opens the menu.
        rule.onNodeWithText("Geral").performClick()
        // Limited to the popup, since "Pintura" also shows outside the menu.
        rule.onNode(hasText("Pintura") and hasAnyAncestor(isPopup())).performClick()
        rule.onNodeWithText(text(R.string.ps_save_product)).performClick()
        // Waiting for both keeps the next call from finding this dialog still open.
        rule.waitUntil(10_000) { produtos().any { it.first == nome } && dialogClosed() }
    }

    // The dialog closes after the product is written.
    private fun dialogClosed() = rule.onAllNodes(hasText(text(R.string.ps_save_product))).fetchSemanticsNodes().isEmpty()

    @Test
    fun productsAreAddedInACategoryRepricedAndDeleted() {
        rule.onNodeWithContentDescription("Categorias").performClick()
        field(R.string.ps_category_name).performTextInput("Pintura")
        rule.onNodeWithText(text(R.string.ps_create_category)).performClick()
        // Two delete icons mean "Pintura" was created next to the category that was already there.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(text(R.string.ps_delete_category)).fetchSemanticsNodes().size == 2 }
        rule.onNodeWithText(text(R.string.close)).performClick()

        // A decimal comma is accepted, giving 12.5.
        novoProduto("Tinta branca", "12,5")
        novoProduto("Rolo", "4")
        assertEquals(listOf(Triple("Rolo", "Pintura", 4.0), Triple("Tinta branca", "Pintura", 12.5)), produtos())

        // The list is loaded again in the background.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Rolo").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Rolo").performClick()
        // A decimal point is accepted too, giving 4.75.
        field(R.string.price_eur).performTextReplacement("4.75")
        rule.onNodeWithText(text(R.string.ps_save_product)).performClick()
        // Index 0 is "Rolo", first by name.
        rule.waitUntil(10_000) { produtos()[0].third == 4.75 && dialogClosed() }

        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(text(R.string.ps_delete_product)).fetchSemanticsNodes().size == 2 }
        // Index 1 is "Tinta branca", second by name.
        rule.onAllNodesWithContentDescription(text(R.string.ps_delete_product))[1].performClick()
        rule.waitUntil(10_000) { produtos().size == 1 }
        assertEquals(listOf(Triple("Rolo", "Pintura", 4.75)), produtos())
        // The category chip counts what is left.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Pintura (1)")).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun csvImportCreatesProductsInTheirCategories() {
        // Semicolon-separated with a header row and decimal commas; each row's category is created
        // if missing, as "Obra" is here.
        csv.writeText("nome;referencia;preco;categoria\nTinta;T1;12,50;Pintura\nCimento;C1;8;Obra\n")
        rule.onNodeWithContentDescription(text(R.string.import_csv)).performClick()
        rule.waitUntil(10_000) { produtos().size == 2 }
        assertEquals(listOf(Triple("Cimento", "Obra", 8.0), Triple("Tinta", "Pintura", 12.5)), produtos())
    }
}
