/*
 * Turns a tapped quick period into a concrete date range ending today, marks that period active
 * and reloads the dashboard for it. It writes activeQuick, dateFrom and dateTo in that order, then
 * starts scope.loadData.
 */
package com.example.mysmsassistant.ui.screens

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

import com.example.mysmsassistant.basededados.DatabaseHelper

// ── QuickPeriod select ─────────────────────────────────────────
// Seleccionar período rápido → calcula intervalo até hoje → loadData
internal class QuickPeriodSelectAction(
    private val period:    QuickPeriod,
    private val activeQuick: androidx.compose.runtime.MutableState<QuickPeriod?>,
    private val dateFrom:  androidx.compose.runtime.MutableState<LocalDate>,
    private val dateTo:    androidx.compose.runtime.MutableState<LocalDate>,
    private val scope:     CoroutineScope,
    private val loading:   androidx.compose.runtime.MutableState<Boolean>,
    private val db:        DatabaseHelper,
    private val data:      androidx.compose.runtime.MutableState<DashboardData>,
) : () -> Unit {
    override fun invoke() {
        activeQuick.writeActiveQuick(period)
        // LocalDate.now() uses the system default time zone.
        val today = LocalDate.now()
        // The range includes today: with days = 7, from is today minus 6, covering seven dates.
        // QuickPeriod.HOJE uses today alone, whatever its days value.
        val from  = if (period == QuickPeriod.HOJE) today else today.minusDays(period.days - 1L)
        dateFrom.writeDateFrom(from); dateTo.writeDateTo(today)
        // Passes the computed local values, so the load does not depend on reading the state
        // writes back.
        scope.loadData(loading, db, data, from, today)
    }
}
