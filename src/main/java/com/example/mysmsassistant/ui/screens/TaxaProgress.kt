package com.example.mysmsassistant.ui.screens

// Progress fraction (0..1) from the percentage rate
internal fun taxaProgress(item: CampanhaComEstado) = { item.taxa / 100f }
