/*
 * Two work types, each with a label.
 */
package com.example.mysmsassistant.models

enum class TipoTrabalho(val label: String) {
    TRABALHO("Trabalho"),
    VENDA("Venda");
    companion object {
        /**
         * Matches names ignoring case, so "venda" gives VENDA; any other text gives TRABALHO.
         */
        fun fromString(v: String): TipoTrabalho =
            entries.find { it.name.equals(v, ignoreCase = true) } ?: TRABALHO
    }
}
