package com.example.mysmsassistant.ui.screens

import android.content.Context
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.util.concurrent.TimeUnit

// ─── IA: mensagens e planos para orçamentos, trabalhos e follow-ups ─────────

/** URL da API de mensagens; a propriedade ai.api.url aponta-a para outro servidor (stubs/AiStandIn.java). */
internal fun aiApiUrl(): String =
    System.getProperty("ai.api.url") ?: "https://api.anthropic.com/v1/messages"

// Envia um pedido à API da Anthropic e devolve o texto do primeiro bloco; um corpo nulo ou um código de
// erro HTTP lança uma Exception com a mensagem do utilizador.
internal fun chamarAi(context: Context, apiKey: String, systemPrompt: String, userMsg: String): String {
    val jsonBody = JSONObject().apply {
        put("model", "claude-sonnet-4-20250514")
        put("max_tokens", 1500)
        put("system", systemPrompt)
        put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", userMsg)))
    }
    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
    val request = Request.Builder()
        .url(aiApiUrl())
        .post(jsonBody.toString().toRequestBody("application/json".toMediaType()))
        .addHeader("x-api-key",          apiKey)
        .addHeader("anthropic-version",  "2023-06-01")
        .build()
    val response = client.newCall(request).execute()
    val body = response.body?.string()
        ?: throw Exception(context.getString(R.string.oav_empty_response))
    if (!response.isSuccessful) {
        throw Exception(context.getString(R.string.oav_api_error_code, response.code, body))
    }
    return JSONObject(body).getJSONArray("content").getJSONObject(0).getString("text").trim()
}

private const val SYSTEM_MENSAGEM = """És um assistente de uma empresa portuguesa.
Escreve, em português de Portugal, uma mensagem curta e cordial para enviar ao cliente (SMS ou email),
seguindo a instrução do utilizador. Devolve APENAS o texto da mensagem."""

private const val SYSTEM_PLANO = """És um assistente de uma empresa portuguesa.
Devolve APENAS um array JSON válido, sem texto antes ou depois, com esta estrutura exacta:
[ { "data": "AAAA-MM-DDTHH:MM", "tarefa": "o que fazer nesse dia" } ]
As datas são futuras, a partir de hoje, por ordem."""

// Lê o array JSON de um plano como pares (data, tarefa).
private fun lerPlano(texto: String): List<Pair<String, String>> {
    val arr = JSONArray(texto.removePrefix("```json").removeSuffix("```").trim())
    return (0 until arr.length()).map { i ->
        arr.getJSONObject(i).let { it.optString("data", "") to it.optString("tarefa", "") }
    }
}

private fun dadosOrcamento(orc: Orcamento, itens: List<OrcamentoItem>): String = """
Orçamento: ${orc.numeroOrcamento}
Título: ${orc.titulo}
Cliente: ${orc.clienteNome}
Estado: ${orc.estado.label}
Total: ${orc.total}€
Itens:
${itens.joinToString("\n") { "- ${it.descricao} | ${it.quantidade} ${it.unidade} | ${it.precoUnitario}€" }}
""".trim()

private fun dadosTrabalho(trabalho: Trabalho, itens: List<TrabalhoItem>): String = """
Trabalho: ${trabalho.numero}
Título: ${trabalho.titulo}
Cliente: ${trabalho.clienteNome}
Estado: ${trabalho.estado.label}
Entrega: ${trabalho.dataEntrega}
Total: ${trabalho.total}€
Itens:
${itens.joinToString("\n") { "- ${it.descricao} | ${it.quantidade} ${it.unidade} | ${it.precoUnitario}€" }}
""".trim()

/** Mensagem ao cliente sobre o orçamento, escrita pela IA a partir da instrução. */
fun chamarAiParaOrcamento(
    context: Context,
    apiKey: String,
    instrucao: String,
    orc: Orcamento,
    itens: List<OrcamentoItem>,
    eventos: List<OrcamentoEvento>
): String = chamarAi(context, apiKey, SYSTEM_MENSAGEM, """
${dadosOrcamento(orc, itens)}
Histórico:
${eventos.joinToString("\n") { "- ${it.dataEvento} ${it.tipo.label}: ${it.conteudo}" }}

Instrução do utilizador:
"$instrucao"
""".trim())

/** Mensagem ao cliente sobre o trabalho, escrita pela IA a partir da mensagem do utilizador. */
fun chamarAiParaTrabalho(
    context: Context,
    apiKey: String,
    mensagemUsuario: String,
    trabalho: Trabalho,
    itens: List<TrabalhoItem>
): String = chamarAi(context, apiKey, SYSTEM_MENSAGEM, """
${dadosTrabalho(trabalho, itens)}

Instrução do utilizador:
"$mensagemUsuario"
""".trim())

/** Passos para realizar o trabalho, como pares (data ISO, tarefa). */
fun chamarAiParaPlanoTrabalho(
    context: Context,
    apiKey: String,
    promptUtilizador: String,
    trabalho: Trabalho
): List<Pair<String, String>> = lerPlano(chamarAi(context, apiKey, SYSTEM_PLANO, """
Hoje é ${LocalDate.now()}.
${dadosTrabalho(trabalho, emptyList())}

Plano pedido pelo utilizador:
"$promptUtilizador"
""".trim()))

/** Plano de follow-ups do orçamento, como pares (data ISO, nota). */
fun chamarAiParaPlanoFollowUps(
    context: Context,
    apiKey: String,
    instrucao: String,
    orc: Orcamento,
    followups: List<OrcamentoFollowUp>
): List<Pair<String, String>> = lerPlano(chamarAi(context, apiKey, SYSTEM_PLANO, """
Hoje é ${LocalDate.now()}.
${dadosOrcamento(orc, emptyList())}
Follow-ups já agendados:
${followups.joinToString("\n") { "- ${it.dataAgendada}: ${it.nota}${if (it.feito) " (feito)" else ""}" }}

Plano de follow-ups pedido pelo utilizador:
"$instrucao"
""".trim()))
