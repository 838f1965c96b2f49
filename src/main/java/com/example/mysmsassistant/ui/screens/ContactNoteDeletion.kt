/*
 * Deletes a note through the database helper by its id and returns the helper's integer result.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactNote

private suspend fun deleteNote(db: DatabaseHelper, nota: ContactNote): Int {
    return db.deleteNota(nota.id)
}
