package com.example.mysmsassistant.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Metric card data whose value is already formatted text; private to this file.
 */
private data class MetricInfo(
    val value: String,
    val label: String,
    val icon: ImageVector,
    val color: Color
)
