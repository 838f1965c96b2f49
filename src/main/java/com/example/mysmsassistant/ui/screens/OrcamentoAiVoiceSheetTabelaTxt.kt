package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.Produto

/**
 * Formata um produto como uma linha da tabela de produtos usada em
 * `processarComAI()`.
 */
internal object OrcamentoAiVoiceSheetTabelaTxt : (Produto) -> CharSequence {
    override fun invoke(p: Produto): CharSequence {
            // A blank reference becomes a dash so every line keeps the same number of columns.
            val refStr = p.referencia.ifBlank { "—" }
            // Notes add a column only when present.
            val notasStr = if (p.notas.isNotBlank()) " | ${p.notas}" else ""
        return "- ref:$refStr | ${p.categoriaNome} | ${p.nome} | ${p.preco}€$notasStr"
    }
}
