package com.example.mysmsassistant.ui.screens

// Progress supplier for a percentage bar
internal fun dashboardPctSupplier1(pct: Float): () -> Float = { pct }
