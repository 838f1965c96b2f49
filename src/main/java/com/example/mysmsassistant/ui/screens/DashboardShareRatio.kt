package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

// Share of all clients; the divisor is at least 1 to avoid division by zero
internal fun dashboardShareRatio(cnt: Int, data: MutableState<DashboardData>): () -> Float = {
    cnt.toFloat() / data.value.totalClientes.coerceAtLeast(1)
}
