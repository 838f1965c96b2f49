/*
 * Enum of six states, each carrying a display label and a hex color string.
 */
package com.example.mysmsassistant.models

enum class EstadoOrcamento(val label: String, val color: String) {
    RASCUNHO("Rascunho",   "#9E9E9E"),
    PENDENTE("Pendente",   "#FB8C00"),
    ENVIADO("Enviado",     "#1E88E5"),
    APROVADO("Aprovado",   "#43A047"),
    REJEITADO("Rejeitado", "#E53935"),
    EXPIRADO("Expirado",   "#757575");

    companion object {
        /**
         * Matches constant names ignoring case, so "aprovado" gives APROVADO; unknown input such
         * as "xyz" falls back to PENDENTE.
         */
        fun fromString(v: String) = values().firstOrNull { it.name.equals(v, true) } ?: PENDENTE
    }
}
