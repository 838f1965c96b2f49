/*
 * Deletes the selected columns by reading the current selection and passing it as a list to the
 * database helper in one suspend call.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper

import kotlinx.coroutines.CoroutineScope

private class DeleteColumnsTask(private val selectedColumnsToDel: MutableState<Set<String>>, private val dbHelper: DatabaseHelper) {
    suspend operator fun invoke(scope: CoroutineScope) { dbHelper.apagarColunas(readSelectedColumnsToDel(selectedColumnsToDel).toList()) }
}
