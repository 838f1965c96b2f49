package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.Produto

/** Uma linha da tabela de produtos usada em processarComAI. */
internal object TrabalhoAiVoiceSheetTabelaTxt : (Produto) -> CharSequence {
    /**
     * A blank reference prints "—", and the notes column is appended only when notes are
     * non-blank.
     */
    override fun invoke(p: Produto): CharSequence =
        "- ref:${p.referencia.ifBlank { "—" }} | ${p.categoriaNome} | ${p.nome} | ${p.preco}€" +
                if (p.notas.isNotBlank()) " | ${p.notas}" else ""
}
