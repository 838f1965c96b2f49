/*
 * Saves the current AI message as a note on a Trabalho, then calls the caller's callback and shows
 * a short toast.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Trabalho

internal class SaveAiNoteAction(
    private val db: DatabaseHelper,
    private val trabalho: Trabalho,
    private val onNoteAdded: () -> Unit,
    private val context: Context,
    private val mensagemAi: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The note is stored under "trabalho" and the id as a string, tagged "AI"; nothing checks
        // the message, so an empty one is saved too.
        db.addAppNote("trabalho", trabalho.id.toString(), "AI", mensagemAi.value)
        onNoteAdded()
        Toast.makeText(context, context.getString(R.string.message_saved), Toast.LENGTH_SHORT).show()
    }
}
