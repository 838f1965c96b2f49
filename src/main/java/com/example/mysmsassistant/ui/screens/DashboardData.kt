package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.ContactFollowUp
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.ItemVendaStats

/**
 * Data class que contém todos os dados necessários para o dashboard.
 */
data class DashboardData(
    val totalClientes: Int = 0,
    val clientesNoPeriodo: Int = 0,
    val clientesAlterados: Int = 0,
    val smsPeriodo: Int = 0,
    val emailsPeriodo: Int = 0,
    val totalSms: Int = 0,
    val totalEmails: Int = 0,
    val totalNotas: Int = 0,
    val notasPeriodo: Int = 0,
    val followUpsPendentes: List<ContactFollowUp> = emptyList(),
    val campanhasAtivas: Int = 0,
    val eventosPeriodo: Int = 0,
    val clientesPorEstado: Map<String, Pair<Int, String>> = emptyMap(),
    val enviosPorDia: List<Triple<String, Int, Int>> = emptyList(),
    val clientesPorDia: List<Pair<String, Int>> = emptyList(),
    val orcamentosNoPeriodo: Int = 0,
    val orcamentosAprovados: Int = 0,
    val orcamentosRejeitados: Int = 0,
    val totalAprovadoPeriodo: Double = 0.0,
    val taxaConversao: Float = 0f,
    val orcamentosPorEstado: Map<String, Int> = emptyMap(),
    val orcamentosPorDia: List<Triple<String, Int, Int>> = emptyList(),
    val followUpsOrcamentoPendentes: Int = 0,
    val trabalhosNoPeriodo: Int = 0,
    val trabalhosPorEstado: Map<EstadoTrabalho, Int> = emptyMap(),
    val totalTrabalhosConcluidos: Double = 0.0,
    val totalOrcamentadoPeriodo: Double = 0.0,
    val topItensTrabalhosReceita: List<ItemVendaStats> = emptyList(),
    val topItensOrcamentosReceita: List<ItemVendaStats> = emptyList()
)
