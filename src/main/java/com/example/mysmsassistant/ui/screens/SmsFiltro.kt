package com.example.mysmsassistant.ui.screens

/** Filtro por status de envio de SMS. */
enum class SmsFiltro { NAO_ENVIADAS, PARCIAIS, CONCLUIDAS, TODAS }
