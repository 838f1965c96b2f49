/*
 * Draws one quick-period chip taken from the periods array. Tapping it makes that period the
 * active one and reloads the dashboard for its range. The tap writes activeQuick, dateFrom and
 * dateTo from quickPeriodRange, then launches a coroutine in the given scope. The coroutine raises
 * loading, stores the newly loaded DashboardData and lowers loading again.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.basededados.DatabaseHelper
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun DashboardPeriodItem(
    periods: Array<QuickPeriod>,
    index: Int,
    activeQuick: MutableState<QuickPeriod?>,
    dateFrom: MutableState<LocalDate?>,
    dateTo: MutableState<LocalDate?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    db: DatabaseHelper,
    data: MutableState<DashboardData?>,
    context: Context
) {
    // index must lie within periods, or this lookup throws.
    val id = periods[index]
    // The chip counts as active only while the shared activeQuick equals this period.
    val isActive = activeQuick.value == id
    val chipShape = RoundedCornerShape(20.dp)
    val chipColor = if (isActive) Color.White else Color.White.copy(alpha = 0.2f)
    Surface(
        modifier = Modifier.clickable(onClick = {
            activeQuick.value = id
            val (from, to) = quickPeriodRange(id)
            dateFrom.value = from
            dateTo.value = to
            scope.launch {
                loading.value = true
                // A failed load is only logged, and data keeps its previous value.
                try { data.value = loadDashboardData(from, to, db) } catch(e: Exception) { android.util.Log.e("BA_DASH", "err", e) }
                // This runs after the try/catch, so loading is cleared whether or not the load
                // succeeded.
                loading.value = false
            }
        }),
        shape = chipShape,
        color = chipColor
    ) {
        Text(
            id.label,
            color = if (isActive) BAPrimary else Color.White,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
