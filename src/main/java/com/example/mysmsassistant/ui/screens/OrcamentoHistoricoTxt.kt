/*
 * Formats a budget event as a short history line.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.OrcamentoEvento

/**
 * Truncates date to 16 and content to 120 characters.
 */
private val OrcamentoHistoricoTxt: (OrcamentoEvento) -> CharSequence =
    { "[${it.dataEvento.take(16)}] ${it.tipo.name}: ${it.conteudo.take(120)}" }
