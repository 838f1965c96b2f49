package com.example.mysmsassistant.ui.screens

/** [EN] Send status filter for emails. [PT] Filtro de status de envio de e-mails. */
enum class EmailFiltro { NAO_ENVIADAS, PARCIAIS, CONCLUIDAS, TODAS }
