/*
 * Tests the screens' AI call helpers against the process that startAiStandIn launches before each
 * test and stopAiStandIn ends after it. One test sends a raw request shaped like the voice
 * sheet's, one checks that the four calls return messages and plans that contain the caller's
 * data, and one checks that every call fails without a key or without a running process.
 * chamarAiParaOrcamento, chamarAiParaPlanoTrabalho and chamarAiParaPlanoFollowUps are called
 * directly inside runBlocking. AiRequestTask reports through Compose state and is driven by
 * runOnMain. The quote and job fixtures supply the client names that the replies must contain.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChamarAiTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Kept so that the error test can destroy the process partway through and stop can still end
     * it.
     */
    private lateinit var standIn: Process
    /**
     * Fixtures whose client names and numbers the AI replies are expected to echo.
     */
    private val orc = Orcamento(id = 1, numeroOrcamento = "ORC/2026/001", titulo = "Cozinha", clienteNome = "Ana Silva")
    private val trabalho = Trabalho(id = 2, numero = "TRB-7", titulo = "Montagem", clienteNome = "Rui Costa")

    @Before
    fun start() {
        standIn = startAiStandIn()
    }

    @After
    fun stop() {
        stopAiStandIn(standIn)
    }

    // The task hands its result to the main thread, which is the test's: run it beside and let the main looper turn.
    private fun AiRequestTask.runOnMain() {
        // run executes on an IO thread, and the Deferred from async gives the loop below a
        // completion flag to check.
        val task = CoroutineScope(Dispatchers.IO).async { run() }
        // Each pass advances the main looper by 10 ms, so whatever the task posts to the main
        // thread runs while the test is waiting for it.
        while (!task.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun standInTurnsTwoDictatedItemsIntoTheQuoteJsonThatTheVoiceSheetParses() {
        // The request that OrcamentoAiVoiceSheet's processarComAI builds, with a one-line price table.
        val body = JSONObject().put("model", "claude-sonnet-4-20250514").put("max_tokens", 1500)
            .put("system", "Devolve APENAS um JSON válido: { \"titulo\": \"…\", \"itens\": [ { \"descricao\": \"…\" } ] }")
            .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content",
                "${context.getString(R.string.oav_company_price_table)}\n- Torneira | un | 25.5€ | Ref: T1\n\n" +
                    "${context.getString(R.string.oav_user_said)}\n\"duas torneiras e três horas de mão de obra a 20 euros\"")))
        // Posts the body straight to aiApiUrl with the key header and no app code in between, so
        // this test checks only what the endpoint answers.
        val response = OkHttpClient().newCall(Request.Builder().url(aiApiUrl()).addHeader("x-api-key", "sk-teste")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute()
        // The text of the first element of content holds the JSON that the voice sheet parses.
        val text = JSONObject(response.body!!.string()).getJSONArray("content").getJSONObject(0).getString("text")
        val itens = JSONObject(text).getJSONArray("itens")

        assertEquals(2, itens.length())
        // "duas torneiras" becomes the table's Torneira, 2 at 25.5, and the labour becomes 3 at
        // the dictated 20. Only the first item matches a line of the price table, so only it is
        // marked naTabelaPrecos.
        assertEquals(listOf("Torneira", "horas de mão de obra"), (0..1).map { itens.getJSONObject(it).getString("descricao") })
        assertEquals(listOf(2.0 to 25.5, 3.0 to 20.0), (0..1).map { itens.getJSONObject(it).let { i -> i.getDouble("quantidade") to i.getDouble("precoUnitario") } })
        assertEquals(listOf(true, false), (0..1).map { itens.getJSONObject(it).getBoolean("naTabelaPrecos") })
    }

    @Test
    fun theFourCallsReturnTheMessagesAndPlansThatTheirCallersRead() = runBlocking {
        val mensagem = chamarAiParaOrcamento(context, "sk-teste", "lembrar a validade", orc,
            listOf(OrcamentoItem(descricao = "Torneira", quantidade = 2.0, precoUnitario = 25.5)), emptyList())
        // The reply must name the quote's client and carry the user's instruction.
        assertTrue(mensagem, mensagem.contains("Ana Silva") && mensagem.contains("lembrar a validade", ignoreCase = true))

        val mensagemAi = mutableStateOf("")
        // Starts as true, so the check below shows that the task turned loading off.
        val isLoading = mutableStateOf(true)
        AiRequestTask(context, "sk-teste", trabalho, listOf(TrabalhoItem(descricao = "Armário")),
            mutableStateOf("avisar que está pronto"), mensagemAi, isLoading).runOnMain()
        assertTrue(mensagemAi.value, mensagemAi.value.contains("Rui Costa") && mensagemAi.value.contains("avisar que está pronto", ignoreCase = true))
        assertEquals(false, isLoading.value)

        // AiTrabalhoSheetSaveAction reads each step's date as a LocalDateTime; the follow-ups are stored as (data, nota).
        val passos = chamarAiParaPlanoTrabalho(context, "sk-teste", "comprar material e montar a cozinha", trabalho)
        assertEquals(listOf("Comprar material", "Montar a cozinha"), passos.map { it.second })
        // The dates must follow the order of the steps.
        assertTrue(LocalDateTime.parse(passos[0].first) < LocalDateTime.parse(passos[1].first))
        // An existing follow-up is passed along as context. The plan still holds only the two new
        // steps, in the order of the instruction.
        val followUps = chamarAiParaPlanoFollowUps(context, "sk-teste", "ligar na segunda, enviar email na sexta", orc,
            listOf(OrcamentoFollowUp(dataAgendada = "2026-01-05T09:00", nota = "Enviado")))
        assertEquals(listOf("Ligar na segunda", "Enviar email na sexta"), followUps.map { it.second })
    }

    @Test
    fun withNoKeyOrTheStandInStoppedEachCallEndsInTheErrorPath() = runBlocking {
        // The first pass sends an empty key while the process is running. The second pass sends a
        // key after the process is destroyed, so it fails on the connection instead of on
        // authorization.
        for (key in listOf("", "sk-teste")) {
            // waitFor makes sure the process has ended before any call is made.
            if (key.isNotEmpty()) { standIn.destroy(); standIn.waitFor() }
            val mensagemAi = mutableStateOf("")
            AiRequestTask(context, key, trabalho, emptyList(), mutableStateOf("avisar"), mensagemAi, mutableStateOf(true)).runOnMain()
            // error_message formatted with an empty argument gives its fixed prefix, and the
            // task's message must start with it in both passes.
            assertTrue(mensagemAi.value, mensagemAi.value.startsWith(context.getString(R.string.error_message, "")))
            // The API answers a request without a key with 401, which the calls report as an API error.
            if (key.isEmpty()) assertTrue(mensagemAi.value.contains("401"))
            // The direct calls throw instead of returning an error text, in both passes.
            assertThrows(Exception::class.java) { chamarAiParaOrcamento(context, key, "x", orc, emptyList(), emptyList()) }
            assertThrows(Exception::class.java) { chamarAiParaPlanoTrabalho(context, key, "x", trabalho) }
            assertThrows(Exception::class.java) { chamarAiParaPlanoFollowUps(context, key, "x", orc, emptyList()) }
        }
    }
}
