/*
 * Saves a note typed in a dialog against one trabalho, then closes the dialog and reloads the
 * screen. It is a no-argument function object that holds MutableState references shared with the
 * screen.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem

internal class SaveNotaAction(
    private val db: DatabaseHelper,
    private val trabalhoId: Long,
    private val notaTexto: MutableState<String>,
    private val notaTitulo: MutableState<String>,
    private val showNotaDialog: MutableState<Boolean>,
    private val trabalho: MutableState<Trabalho?>,
    private val itens: MutableState<List<TrabalhoItem>>,
    private val orcamentoNumero: MutableState<String>,
    private val appNotes: MutableState<List<AppNote>>
) : () -> Unit {
    override fun invoke() {
        // Blank text, whether empty or only whitespace, stores nothing and leaves the dialog open.
        // A blank title is still accepted.
        if (notaTexto.value.isBlank()) return
        db.addAppNote("trabalho", trabalhoId.toString(), notaTitulo.value, notaTexto.value)
        showNotaDialog.value = false
        // Runs after the insert so the reload can read the note just added.
        reloadTrabalho(db, trabalhoId, trabalho, itens, orcamentoNumero, appNotes)
    }
}
