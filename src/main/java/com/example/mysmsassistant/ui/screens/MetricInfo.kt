package com.example.mysmsassistant.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Metric card data whose value is already formatted text.
 */
internal data class MetricInfo(
    val value: String,
    val label: String,
    val icon: ImageVector,
    val color: Color
)
