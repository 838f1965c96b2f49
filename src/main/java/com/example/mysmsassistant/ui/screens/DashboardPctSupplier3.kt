package com.example.mysmsassistant.ui.screens

// Progress supplier for a percentage bar
internal fun dashboardPctSupplier3(pct: Float): () -> Float = { pct }
