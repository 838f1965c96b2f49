/*
 * Loads every campaign with its send statistics, plus today's, this month's and all-time SMS
 * counts, into Compose state. The scope-based overload raises loading, runs the suspend overload
 * on Dispatchers.IO, then lowers loading. The suspend overload reads the campaigns first, then the
 * send records, and writes each MutableState through the small setters.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun setCampanhas(state: MutableState<List<CampaignStats>>, value: List<CampaignStats>) { state.value = value }
internal fun setTotalSmsHoje(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setTotalSmsMes(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setTotalSmsGeral(state: MutableState<Int>, value: Int) { state.value = value }

/**
 * The form ViewHistoryTabReloader calls: loads in scope, off the main thread, with loading up meanwhile.
 */
fun loadCampanhas(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    db: DatabaseHelper,
    campanhas: MutableState<List<CampaignStats>>,
    totalSmsHoje: MutableState<Int>,
    totalSmsMes: MutableState<Int>,
    totalSmsGeral: MutableState<Int>
) {
    scope.launch {
        // Set before the switch to IO so loading stays up for the whole query, and cleared only
        // after withContext returns.
        loading.value = true
        withContext(Dispatchers.IO) { loadCampanhas(db, campanhas, totalSmsHoje, totalSmsMes, totalSmsGeral) }
        loading.value = false
    }
}

suspend fun loadCampanhas(
    db: DatabaseHelper,
    campanhas: MutableState<List<CampaignStats>>,
    totalSmsHoje: MutableState<Int>,
    totalSmsMes: MutableState<Int>,
    totalSmsGeral: MutableState<Int>
) {
    // LocalDate.toString gives an ISO yyyy-MM-dd string, so hoje and its first seven characters
    // act as prefixes that are matched against dataEnvio below.
    val hoje = LocalDate.now().toString()
    val mesAtual = hoje.substring(0, 7) // ano-mês, formato "AAAA-MM"
    val todasCampanhas = db.getTodasCampanhas()

    val campanhasComStats = todasCampanhas.map { camp ->
        val stats = db.getEstatisticasEnvio(camp.id)
        // The statistics pair holds the sent count first and the client count second; swapping
        // them would mix up totalEnviados and totalClientes.
        val totalEnviados = stats.first
        val totalClientes = stats.second
        CampaignStats(
            id = camp.id,
            nome = camp.nome,
            dataCriacao = camp.dataCriacao,
            totalClientes = totalClientes,
            totalEnviados = totalEnviados,
            tipo = camp.tipo
        )
    }

    setCampanhas(campanhas, campanhasComStats)

    // Buscar totais globais
    val totais = db.getEnviosDaCampanha(-1)

    // Both counts are prefix matches, so a dataEnvio that does not start with an ISO date adds
    // only to the all-time total.
    setTotalSmsHoje(totalSmsHoje, totais.count { it.dataEnvio.startsWith(hoje) })
    setTotalSmsMes(totalSmsMes, totais.count { it.dataEnvio.startsWith(mesAtual) })
    setTotalSmsGeral(totalSmsGeral, totais.size)
}
