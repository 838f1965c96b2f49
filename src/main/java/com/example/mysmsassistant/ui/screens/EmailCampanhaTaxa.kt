package com.example.mysmsassistant.ui.screens

// Progresso da campanha como fração entre 0 e 1
internal fun emailCampanhaTaxa(item: CampanhaEmailEstado): () -> Float = { item.taxa / 100f }
