/*
 * Drives the quote editor end to end under Robolectric. A NavHost with the editor's routes is set
 * on the rule's activity, and each test navigates to one of those routes. It then acts on the
 * fields through Compose semantics and checks both the screen and the rows the screen wrote
 * through DatabaseHelper. The setup seeds one client, one category and two priced products, and
 * every expected total below is built from those prices. Every wait goes through await, which
 * idles the paused main looper between polls so that posted work can finish.
 */
package com.example.mysmsassistant.ui.screens

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// Tall enough for every section of the editor at once.
@Config(qualifiers = "h3000dp")
class CreateOrcamentoScreenTest {
    /**
     * Besides the activity class, the rule gets Dispatchers.Main as the coroutine context for the
     * composition's effects.
     */
    @get:Rule val rule = createAndroidComposeRule(ComponentActivity::class.java, Dispatchers.Main)
    private val context get() = rule.activity
    private lateinit var nav: NavHostController
    /**
     * This is a getter, so each use opens a new helper on whichever database DatabaseSelector
     * names as active at that moment; the seeding and the assertions all go to that database.
     */
    private val db get() = DatabaseHelper(context, DatabaseSelector.getActiveDbName(context))

    @Before
    fun open() {
        db.insertOrUpdateClient(mapOf("name" to "Ana Silva", "phone_number" to "912000001"))
        // This is called before the category and products are saved into the product tables.
        db.ensureProdutosTables()
        val cat = db.saveProdutoCategoria(ProdutoCategoria(nome = "Pintura"))
        // The two prices, 12.5 and 4.0, are what the totals asserted below are built from.
        db.saveProduto(Produto(categoriaId = cat, nome = "Pintura parede", preco = 12.5))
        db.saveProduto(Produto(categoriaId = cat, nome = "Rodapé", preco = 4.0))
        // All routes hang off one controller, kept in nav so that go can navigate after
        // composition.
        rule.setContent {
            nav = rememberNavController()
            // The editor's routes as AppNavigation registers them; the detail shows the id it got.
            NavHost(nav, "main_screen") {
                composable("main_screen") {}
                composable("create_orcamento_screen") { CreateOrcamentoScreen(navController = nav) }
                // The id argument is declared as an Int; on this route the editor opens a stored
                // quote, as the second half of the first test shows.
                composable("create_orcamento_screen/{id}", listOf(navArgument("id") { type = NavType.IntType })) {
                    CreateOrcamentoScreen(navController = nav)
                }
                composable("create_orcamento_screen_cliente/{phone}", listOf(navArgument("phone") { type = NavType.StringType })) {
                    CreateOrcamentoScreen(navController = nav)
                }
                composable("orcamento_detail/{id}", listOf(navArgument("id") { type = NavType.IntType })) {
                    // Rendering the received id lets a test wait for text such as "detalhe 1",
                    // which shows both that the save navigated here and which id it passed.
                    Text("detalhe ${it.arguments?.getInt("id")}")
                }
            }
        }
    }

    private fun text(id: Int) = context.getString(id)
    /**
     * NavController calls must run on the main thread, hence runOnUiThread.
     */
    private fun go(route: String) = rule.runOnUiThread { nav.navigate(route) }
    /**
     * Polls for up to 20 seconds. Each round sleeps 10 ms and then runs every task queued on the
     * paused main looper, so work the screen posts is done before the condition is checked again.
     */
    private fun await(condition: () -> Boolean) = rule.waitUntil(20_000) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun awaitText(value: String) = await { rule.onAllNodes(hasText(value)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * hasText matches the whole text, and on a text field it checks the label as well as the typed
     * value, so both "12.5" and a hint such as the client search label find their field.
     */
    private fun field(value: String) = rule.onNode(hasSetTextAction() and hasText(value))
    // The description field of the last item row.
    private fun lastDescription() = rule.onAllNodes(hasSetTextAction() and hasText(text(R.string.co_description))).let { it[it.fetchSemanticsNodes().size - 1] }
    /**
     * The save button has no text and is found by its content description.
     */
    private fun save() = rule.onNodeWithContentDescription(text(R.string.edc_save_changes)).performClick()

    @Test
    fun aQuoteFromTheTableIsSavedWithItsTotalsThenEdited() {
        go("create_orcamento_screen")
        awaitText(text(R.string.new_quote))
        // Typing part of the name lists the matching client, shown by its phone number.
        field(text(R.string.co_client_search)).performTextInput("Ana")
        rule.onNodeWithText("912000001").performClick()
        // Picking the suggestion fills the phone field with the client's number.
        field("912000001").assertExists()

        // Two items picked from the price table, then a free one.
        lastDescription().performTextInput("Pint")
        // The suggestion comes from the price table and can appear only after a load, so it is
        // awaited.
        awaitText("Pintura parede")
        rule.onNodeWithText("Pintura parede").performClick()
        // Picking the product copies its price into the row, shown as the Double's text 12.5.
        field("12.5").assertExists()
        // The new row's quantity starts at "1"; 2 × 12.5 makes this row 25.
        field("1").performTextReplacement("2")
        rule.onNodeWithContentDescription("Adicionar item").performClick()
        lastDescription().performTextInput("Rod")
        rule.onNodeWithText("Rodapé").performClick()
        // 4.0 × 1 gives 4, so the subtotal so far is 29.
        field("4.0").assertExists()
        rule.onNodeWithContentDescription("Adicionar item").performClick()
        lastDescription().performTextInput("Deslocação")
        // The free row's price starts at "0.00"; 10 more brings the subtotal to 39.
        rule.onNode(hasSetTextAction() and hasText("0.00")).performTextReplacement("10")

        // 10 % off 39 is 35.10; IVA at 23 % makes it 43.17.
        field("0").performTextReplacement("10")
        // "%" selects a percentage discount, stored below as "percentagem".
        rule.onNodeWithText("%").performClick()
        // The label rounds to two decimals, while the stored total keeps 43.173, as asserted
        // below.
        awaitText("43.17 EUR")
        save()
        // A fresh database gives the first quote id 1, and after the save the editor opens that
        // quote's detail route.
        awaitText("detalhe 1")
        val orc = db.getOrcamento(1)!!
        // A new quote is stored as a draft, with the client's name taken from the picked
        // suggestion.
        assertEquals(listOf("Ana Silva", "912000001", "percentagem", EstadoOrcamento.RASCUNHO), listOf(orc.clienteNome, orc.clientePhone, orc.descontoTipo, orc.estado))
        assertEquals(43.173, orc.total, 1e-9)
        // Items keep the order they were entered in, and quantities are stored as Doubles.
        assertEquals(listOf("Pintura parede" to 2.0, "Rodapé" to 1.0, "Deslocação" to 1.0), db.getItensOrcamento(1).map { it.descricao to it.quantidade })

        // Opened again on its id: the fields start from the stored quote, and the save updates it.
        go("create_orcamento_screen/1")
        awaitText(text(R.string.edit_budget))
        field("Ana Silva").assertExists()
        field("Deslocação").assertExists()
        // The stored discount of 10 comes back as "10.0"; matching the "Desconto" label as well
        // keeps this off any other field holding the same value.
        rule.onNode(hasSetTextAction() and hasText("Desconto") and hasText("10.0")).performTextReplacement("20")
        // "€" switches the discount to a fixed amount, stored as "fixo".
        rule.onNodeWithText("€").performClick()
        // 39 less 20 is 19, with IVA 23.37.
        awaitText("23.37 EUR")
        save()
        // The stored total is polled rather than read once. It is compared within a range, since
        // 19 × 1.23 held as a Double need not be exactly 23.37.
        await { db.getOrcamento(1)!!.total in 23.36..23.38 }
        // There is still only one quote, so saving on the id route updated the row instead of
        // inserting a second one.
        assertEquals(listOf(1, "fixo"), listOf(db.getTodosOrcamentos().size, db.getOrcamento(1)!!.descontoTipo))
    }

    @Test
    fun aFreeItemIsCreatedInThePriceTable() {
        go("create_orcamento_screen")
        awaitText(text(R.string.new_quote))
        lastDescription().performTextInput("Deslocação")
        // The offer to add the free description to the price table is a text that carries the
        // description.
        rule.onNodeWithText(context.getString(R.string.co_create_product_in_table, "Deslocação")).performClick()
        rule.onNodeWithText(text(R.string.ec_create_product_message)).assertExists()
        // The dialog's price field is found by its "Preço" label together with its "0.00" start
        // value.
        rule.onNode(hasSetTextAction() and hasText("Preço") and hasText("0.00")).performTextReplacement("15")
        rule.onNodeWithText("OK").performClick()
        // The product list is polled until the new product is stored with price 15.0.
        await { db.getTodosProdutos(true).any { it.nome == "Deslocação" && it.preco == 15.0 } }
        // The dialog must be gone before the row is checked.
        await { rule.onAllNodes(hasText(text(R.string.ec_create_product_message))).fetchSemanticsNodes().isEmpty() }
        // The row now carries the product's price, and the offer to create it is gone.
        field("15.0").assertExists()
        assertEquals(0, rule.onAllNodes(hasText(context.getString(R.string.co_create_product_in_table, "Deslocação"))).fetchSemanticsNodes().size)
    }

    @Test
    fun savingWithNoClientOrNoItemsIsStopped() {
        // The client's route fills the phone only; the name is still missing.
        go("create_orcamento_screen_cliente/912000001")
        awaitText(text(R.string.new_quote))
        field("912000001").assertExists()
        // Saving with a phone but no name and no items shows both messages at once.
        save()
        rule.onNodeWithText(text(R.string.client_name_required)).assertExists()
        rule.onNodeWithText(text(R.string.add_at_least_one_item)).assertExists()

        // The name goes into the client search field.
        field(text(R.string.co_client_search)).performTextInput("Ana Silva")
        save()
        // With a name given, the name error goes away, but the missing items still block the save,
        // so no quote is written.
        rule.onNodeWithText(text(R.string.add_at_least_one_item)).assertExists()
        assertEquals(0, rule.onAllNodes(hasText(text(R.string.client_name_required))).fetchSemanticsNodes().size)
        assertEquals(0, db.getTodosOrcamentos().size)
    }

    // The editor's mic and the sheet's: round buttons with an icon and no label, the last one drawn.
    private fun micButton() = rule.onAllNodes(hasClickAction() and SemanticsMatcher("no label") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }).let { it[it.fetchSemanticsNodes().size - 1] }

    @Test
    fun aDictatedTextIsTurnedByTheAiIntoItemsThatFillTheEditor() {
        // As in ChamarAiTest: the AI stand-in on a free port, with a key in the settings.
        withAiStandIn {
            // commit writes the preference at once, before the screen reads the key.
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("anthropic_api_key", "sk-teste").commit()
            // RECORD_AUDIO is granted on the shadow application, so the permission check passes.
            shadowOf(context.application as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            val service = ComponentName("com.example.voz", "com.example.voz.Reconhecedor")
            // Registering a service that answers RecognitionService.SERVICE_INTERFACE lets the
            // package manager resolve a speech recognition service, which SpeechRecognizer looks
            // for to report recognition as available.
            shadowOf(context.packageManager).addServiceIfNotPresent(service)
            shadowOf(context.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))

            go("create_orcamento_screen")
            awaitText(text(R.string.new_quote))
            // The first mic opens the voice sheet; the second, found once the sheet shows its
            // title, starts listening.
            micButton().performClick()
            awaitText(text(R.string.oav_create_quote_by_voice))
            micButton().performClick()
            // The recognizer delivers its hypotheses as a string list under RESULTS_RECOGNITION;
            // one hypothesis is given here.
            val said = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("duas pintura parede e uma deslocação a 15 euros")) }
            // The results are fed to the latest recognizer the screen created, on the UI thread.
            rule.runOnUiThread { shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said) }

            // The item that is not in the price table is offered to it, and added.
            awaitText(context.getString(R.string.oav_item_not_in_table, "deslocação"))
            // The product is added in the lowercase form in which it was dictated, at the price
            // that was said.
            rule.onNodeWithText(text(R.string.oav_add_to_table_and_quote)).performClick()
            await { db.getTodosProdutos(true).any { it.nome == "deslocação" && it.preco == 15.0 } }
            rule.onNodeWithText(text(R.string.oav_confirm_include)).performClick()
            // The dictated sentence, with its first letter capitalised, becomes the description
            // field.
            field("Duas pintura parede e uma deslocação a 15 euros").assertExists()
            // The known product keeps its table price of 12.5 with the dictated quantity 2, and
            // the new one takes 15.
            listOf("Pintura parede", "2", "12.5", "deslocação", "15").forEach { field(it).assertExists() }
            // 2 × 12.5 + 15 = 40, and 40 × 1.23 = 49.20.
            awaitText("49.20 EUR")
        }
    }
}
