/*
 * Saves the typed email for a phone number: the database write runs on the IO dispatcher, then the
 * shown email and editing flag update in the launching scope.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveEmailAction(
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val phone: String,
    private val emailInput: MutableState<String>,
    private val clientEmail: MutableState<String>,
    private val editingEmail: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            withContext(Dispatchers.IO) { db.setClientEmail(phone, emailInput.value) }
            // Reached only after the write returns; if it throws, the shown email and edit mode
            // stay unchanged.
            clientEmail.value = emailInput.value
            editingEmail.value = false
        }
    }
}
