/*
 * Bundles column filters, column types, birth-date column flags, CRM status and tag choices and
 * the select-all flag, and run passes them unchanged to the database helper's filtered client
 * query.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper

class FilteredClientesQuery(
    private val dbHelper: DatabaseHelper,
    private val filters: List<Triple<String, String, String>>,
    private val columnTypes: Map<String, String>,
    private val birthDateColumns: Map<String, Boolean>,
    private val crmFilters: CrmFilters,
    private val selecionarTodos: Boolean
) {
    fun run(): List<Map<String, String>> =
        dbHelper.getClientesFiltrados(
            filters, columnTypes, birthDateColumns,
            crmFilters.selectedStatusIds, crmFilters.selectedTags,
            selecionarTodos
        )
}
