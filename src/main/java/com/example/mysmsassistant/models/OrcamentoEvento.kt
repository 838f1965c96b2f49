/*
 * Immutable record linked by orcamentoId, whose defaults set tipo to OUTRO and autor to
 * utilizador.
 */
package com.example.mysmsassistant.models

data class OrcamentoEvento(
    val id: Long = 0,
    val orcamentoId: Long = 0,
    val tipo: TipoEventoOrcamento = TipoEventoOrcamento.OUTRO,
    val conteudo: String = "",
    val autor: String = "utilizador",
    val metadata: String = "",
    val dataEvento: String = ""
)
