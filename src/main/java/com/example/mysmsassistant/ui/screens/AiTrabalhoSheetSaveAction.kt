/*
 * Saves every step of the generated plan as a separate app note tied to the current Trabalho, then
 * notifies the caller, shows a confirmation and closes the sheet. Each step's date is normalised
 * before it is stored.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Trabalho
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class AiTrabalhoSheetSaveAction(
    private val onNoteAdded: () -> Unit,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val planoState: MutableState<List<Pair<String, String>>>,
    private val db: DatabaseHelper,
    private val trabalho: Trabalho
) : Function0<Unit> {
    override fun invoke() {
        getPlano(planoState).forEachIndexed { index, (data, tarefa) ->
            // ISO dates become dd/MM/yyyy; unparsable ones are kept, missing ones get a step number
            val dataFormatada = if (data.isNotBlank()) {
                try {
                    // LocalDateTime.parse needs a full ISO date-time with a time part, so a bare
                    // date string fails here and is stored unchanged.
                    val ldt = LocalDateTime.parse(data)
                    ldt.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                } catch (e: Exception) {
                    data
                }
            } else "Passo ${index + 1}"
            // Notes are stored with the type "trabalho" and the Trabalho id as text. For example,
            // a step at index 0 with a blank date is stored with the label "Passo 1".
            db.addAppNote("trabalho", trabalho.id.toString(), dataFormatada, tarefa)
        }
        // This runs only after every insert, and it still runs when the plan is empty, so the
        // toast and dismiss also happen when nothing was saved.
        onNoteAdded()
        Toast.makeText(context, context.getString(R.string.message_saved), Toast.LENGTH_SHORT).show()
        onDismiss()
    }
}
