package com.example.mysmsassistant.ui.screens

// O campo da data é só de leitura; as alterações de texto são ignoradas.
internal object ReadOnlyValueChange : (String) -> Unit {
    /**
     * One shared instance is enough because the no-op holds no state.
     */
    override fun invoke(p1: String) {
    }
}
