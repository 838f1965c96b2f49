/*
 * Enum of four states, each with a display label and a hex color string.
 */
package com.example.mysmsassistant.models

enum class EstadoTrabalho(val label: String, val color: String) {
    PENDENTE("Pendente",   "#FB8C00"),
    EM_CURSO("Em Curso",   "#1E88E5"),
    CONCLUIDO("Concluído", "#43A047"),
    CANCELADO("Cancelado", "#E53935");
    /**
     * Matches names, not labels: "em_curso" finds EM_CURSO, but "Em Curso" falls back to PENDENTE.
     */
    companion object { fun fromString(v: String) = values().firstOrNull { it.name.equals(v, true) } ?: PENDENTE }
}
