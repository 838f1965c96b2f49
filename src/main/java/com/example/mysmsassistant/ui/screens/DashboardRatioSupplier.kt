package com.example.mysmsassistant.ui.screens

// Progress supplier for a ratio bar
internal fun dashboardRatioSupplier(ratio: Float): () -> Float = { ratio }
