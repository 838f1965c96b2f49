/*
 * Send states for campaign lists; CampanhaComEstado.estado never yields TODAS.
 */
package com.example.mysmsassistant.ui.screens

enum class CampanhaFiltro { NAO_ENVIADAS, PARCIAIS, CONCLUIDAS, TODAS }
