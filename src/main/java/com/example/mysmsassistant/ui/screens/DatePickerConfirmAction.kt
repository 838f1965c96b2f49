/*
 * Applies the date confirmed in a Material 3 date picker to the dashboard range, according to
 * which picker is open, named by target. Edits to "from" and "to" clamp the opposite end so the
 * range never inverts, clear activeQuick and reload through scope.loadData. The custom range is a
 * two-step flow: confirming "custom_from" stores the date in pendingCustomFrom and reopens the
 * picker as "custom_to", whose confirmation commits both ends and reloads.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

// ── DatePicker confirm ────────────────────────────────────────
// Confirmar data → ajusta o intervalo conforme o alvo do picker → actualiza estado e recarrega dados
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class DatePickerConfirmAction(
    private val pickerState:     androidx.compose.material3.DatePickerState,
    private val target:          String,
    private val dateTo:          androidx.compose.runtime.MutableState<LocalDate>,
    private val activeQuick:     androidx.compose.runtime.MutableState<QuickPeriod?>,
    private val dateFrom:        androidx.compose.runtime.MutableState<LocalDate>,
    private val scope:           CoroutineScope,
    private val loading:         androidx.compose.runtime.MutableState<Boolean>,
    private val db:              DatabaseHelper,
    private val data:            androidx.compose.runtime.MutableState<DashboardData>,
    private val pendingCustomFrom: androidx.compose.runtime.MutableState<LocalDate?>,
    private val showPickerFor:   androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // With no date selected, the whole body is skipped, so confirming leaves the picker open
        // and all state unchanged.
        pickerState.selectedDateMillis?.let { ms ->
            val picked    = LocalDate.ofEpochDay(ms / 86_400_000L)
            // selectedDateMillis counts UTC epoch milliseconds, so dividing by 86_400_000 gives
            // the epoch day. currentTo keeps the old end unless the new start passes it: an end of
            // Mar 5 with a picked Mar 10 yields Mar 10.
            val currentTo = dateTo.readDateTo().coerceAtLeast(picked)
            when (target) {
                "from" -> {
                    activeQuick.writeActiveQuick(null); dateFrom.writeDateFrom(picked)
                    dateTo.writeDateTo(currentTo)
                    // Loads with the local values picked and currentTo rather than reading the
                    // state back.
                    scope.loadData(loading, db, data, picked, currentTo)
                }
                "to" -> {
                    // Mirror of the from case: a start later than the new end is pulled back to
                    // it, so a start of Mar 10 with a picked Mar 5 gives Mar 5 to Mar 5.
                    val from = dateFrom.readDateFrom().coerceAtMost(picked)
                    activeQuick.writeActiveQuick(null); dateFrom.writeDateFrom(from)
                    dateTo.writeDateTo(picked)
                    scope.loadData(loading, db, data, from, picked)
                }
                "custom_from" -> {
                    // Guarda a data inicial e abre logo o picker da data final
                    pendingCustomFrom.writePendingCustomFrom(picked)
                    // Returns before the final reset, so the picker switches to custom_to instead
                    // of closing.
                    showPickerFor.writeShowPickerFor("custom_to"); return
                }
                "custom_to" -> {
                    // If no start was stored, falls back to the current dateFrom.
                    val from = pendingCustomFrom.readPendingCustomFrom() ?: dateFrom.readDateFrom()
                    // An end before the start is raised to the start, giving a one-day range.
                    val to   = picked.coerceAtLeast(from)
                    activeQuick.writeActiveQuick(null)
                    dateFrom.writeDateFrom(from); dateTo.writeDateTo(to)
                    scope.loadData(loading, db, data, from, to)
                }
            }
            // Also reached for any target not matched above, which then only closes the picker.
            showPickerFor.writeShowPickerFor(null)
        }
    }
}
