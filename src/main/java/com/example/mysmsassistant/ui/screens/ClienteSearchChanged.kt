/*
 * Sends each typed search value to both the search and name setters, then turns suggestions on or
 * off.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class ClienteSearchChanged(private val clienteSearch: MutableState<String>, private val clienteNome: MutableState<String>, private val showClienteSuggestions: MutableState<Boolean>) : (String) -> Unit {
    override operator fun invoke(value: String) {
        setClienteSearch(clienteSearch, value)
        setClienteNome(clienteNome, value)
        // Suggestions need at least two characters: "ab" shows them, "a" does not.
        setShowClienteSuggestions(showClienteSuggestions, value.length >= 2)
    }
}
