/*
 * Builds one DashboardData snapshot for the range from..to by calling DatabaseHelper counters,
 * series and top-item queries and by running a few SQL queries directly on its readable database.
 * Both dates are turned into strings once and passed to every period-bound call, while the global
 * counts take no range. Each result goes into a local value and all of them are handed to the
 * DashboardData constructor at the end.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactFollowUp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

suspend fun loadDashboardData(
    from: LocalDate,
    to: LocalDate,
    db: DatabaseHelper
): DashboardData {

    val startDate = from.toString()
    // The end bound is moved one day forward so that timestamps on the last day still fall inside
    // the range: a text value such as "yyyy-MM-dd HH:mm" sorts after the bare "yyyy-MM-dd" of that
    // same day.
    val endDate = to.plusDays(1).toString()
    // Uses the same zero-padded text layout as scheduled_at, so the string comparison in the
    // follow-up query matches chronological order.
    val nowStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

    val readable = db.getReadableDatabase()

    val totalClientes = db.countClients()
    val novosClientes = db.countClientesNoPeriodo(startDate, endDate)
    val clientesAlterados = db.countClientesAlteradosNoPeriodo(startDate, endDate)
    val totalSmsPeriodo = db.countSmsPorPeriodo(startDate, endDate)
    val totalEmailsPeriodo = db.countEmailsPorPeriodo(startDate, endDate)
    val totalSmsGlobal = db.countTotalSms()
    val totalEmailsGlobal = db.countTotalEmails()
    val totalNotasGlobal = db.countTotalNotas()
    val totalNotasPeriodo = db.countNotasPorPeriodo(startDate, endDate)
    val totalEventosPeriodo = db.countEventosPorPeriodo(startDate, endDate)

    // Follow-ups agendados até agora (não feitos) - próximos 10
    val followUpsAgendados = mutableListOf<ContactFollowUp>()
    // Takes only follow-ups that are not done and are due now or earlier, oldest first and at most
    // 10, so done is set to false without reading column 4. The use block closes the cursor even
    // if a read fails.
    readable.rawQuery(
        "SELECT id, phone, scheduled_at, note, done FROM contact_followups WHERE done = 0 AND scheduled_at <= ? ORDER BY scheduled_at ASC LIMIT 10",
        arrayOf(nowStr)
    ).use { c ->
        while (c.moveToNext()) {
            followUpsAgendados.add(
                ContactFollowUp(
                    id = c.getLong(0),
                    phone = c.getString(1),
                    scheduledAt = c.getString(2),
                    note = c.getString(3),
                    done = false
                )
            )
        }
    }

    // Campanhas não apagadas
    val cursorCampanhas = readable.rawQuery(
        "SELECT COUNT(*) FROM campanhas WHERE apagada = 0", null
    )
    // Stays 0 when the cursor has no row.
    var totalCampanhas = 0
    if (cursorCampanhas.moveToFirst()) totalCampanhas = cursorCampanhas.getInt(0)
    cursorCampanhas.close()

    // Pipeline de clientes
    val clientsAll = db.getAllStatuses()
    // A LinkedHashMap keeps statuses in the order getAllStatuses returns them, and the "Sem
    // estado" entry is added last. Each value is (client count, colour string), and the code runs
    // one COUNT query per status.
    val pipeline = LinkedHashMap<String, Pair<Int,String>>()
    clientsAll.forEach { s ->
        // conta por status_id
        val cur = readable.rawQuery(
            "SELECT COUNT(*) FROM clientes WHERE status_id = ?",
            arrayOf(s.id.toString())
        )
        var count = 0
        if (cur.moveToFirst()) count = cur.getInt(0)
        cur.close()
        // Statuses with no clients are left out. If two statuses share a label, the later one
        // overwrites the earlier.
        if (count > 0) pipeline[s.label] = Pair(count, s.color)
    }
    // Sem estado
    val curSemEstado = readable.rawQuery(
        "SELECT COUNT(*) FROM clientes WHERE status_id IS NULL", null
    )
    if (curSemEstado.moveToFirst()) {
        val nSem = curSemEstado.getInt(0)
        // Clients with a null status_id get their own grey slice, but only when there is at least
        // one such client.
        if (nSem > 0) pipeline["Sem estado"] = Pair(nSem, "#9E9E9E")
    }
    curSemEstado.close()

    // Séries
    val seriesEnvios = db.getEnviosPorDia(startDate, endDate)
    val seriesContacts = db.getClientesPorDia(startDate, endDate)

    // Orçamentos - Estatísticas do período
    val totalOrcamentosPeriodo = db.countOrcamentosNoPeriodo(startDate, endDate)
    val orcamentosAprovadosPeriodo = db.countOrcamentosAprovadosNoPeriodo(startDate, endDate)
    val orcamentosRejeitadosPeriodo = db.countOrcamentosRejeitadosNoPeriodo(startDate, endDate)
    val totalVendasAprovadasPeriodo = db.getTotalOrcamentosAprovadosNoPeriodo(startDate, endDate)
    // Called without the date range, unlike the other budget figures above it.
    val taxaConversao = db.getTaxaConversaoOrcamentos()

    // Orcamentos - Séries temporais
    val orcamentosPorDia = db.getOrcamentosPorDia(startDate, endDate)

    // Orcamentos - Follow-ups
    val followUpsOrcamentoAtrasados = db.countFollowUpsOrcamentoPendentesAtraso()

    // Orcamentos - Distribuição por estado
    val orcamentosPorEstadoMap = db.countOrcamentosPorEstado()
    // Drops states with a zero count and keys the map by label. If two states share a label,
    // mapKeys keeps the last one.
    val orcamentosPorEstado = orcamentosPorEstadoMap
        .filter { it.value > 0 }
        .mapKeys { it.key.label }

    // Trabalhos - Estatísticas do período
    val totalTrabalhosPeriodo = db.countTrabalhosNoPeriodo(startDate, endDate)
    val trabalhosPorEstadoMap = db.countTrabalhosPorEstado()
    // Stored below as totalTrabalhosConcluidos.
    val totalTrabalhosPeriodoStr = db.getTotalTrabalhosPeriodo(startDate, endDate)
    // Stored below as totalOrcamentadoPeriodo.
    val totalOrcamentosAprovadosPeriodo = db.getSomaTotalOrcamentosNoPeriodo(startDate, endDate)

    // Top itens por receita (trabalhos e orçamentos aprovados)
    val topItensTrabalhoPorReceita = db.getTopItensTrabalhoPorReceita(startDate, endDate, 10)
    val topItensOrcamentosAprovadosPorReceita = db.getTopItensOrcamentosAprovadosPorReceita(startDate, endDate, 10)

    return DashboardData(
        totalClientes = totalClientes,
        clientesNoPeriodo = novosClientes,
        clientesAlterados = clientesAlterados,
        smsPeriodo = totalSmsPeriodo,
        emailsPeriodo = totalEmailsPeriodo,
        totalSms = totalSmsGlobal,
        totalEmails = totalEmailsGlobal,
        totalNotas = totalNotasGlobal,
        notasPeriodo = totalNotasPeriodo,
        followUpsPendentes = followUpsAgendados,
        campanhasAtivas = totalCampanhas,
        eventosPeriodo = totalEventosPeriodo,
        clientesPorEstado = pipeline,
        enviosPorDia = seriesEnvios,
        clientesPorDia = seriesContacts,

        // Orcamentos
        orcamentosNoPeriodo = totalOrcamentosPeriodo,
        orcamentosAprovados = orcamentosAprovadosPeriodo,
        orcamentosRejeitados = orcamentosRejeitadosPeriodo,
        totalAprovadoPeriodo = totalVendasAprovadasPeriodo,
        taxaConversao = taxaConversao,
        orcamentosPorEstado = orcamentosPorEstado,
        orcamentosPorDia = orcamentosPorDia,
        followUpsOrcamentoPendentes = followUpsOrcamentoAtrasados,

        // Trabalhos
        trabalhosNoPeriodo = totalTrabalhosPeriodo,
        trabalhosPorEstado = trabalhosPorEstadoMap,
        totalTrabalhosConcluidos = totalTrabalhosPeriodoStr,
        totalOrcamentadoPeriodo = totalOrcamentosAprovadosPeriodo,

        // Top itens
        topItensTrabalhosReceita = topItensTrabalhoPorReceita,
        topItensOrcamentosReceita = topItensOrcamentosAprovadosPorReceita
    )
}
