package com.example.mysmsassistant.ui.screens

// Typing updates both the search text and the client name; suggestions appear from two characters on.
private val clienteSearchChanged = { it: String, clienteSearchDelegate: androidx.compose.runtime.MutableState<String>, clienteNomeDelegate: androidx.compose.runtime.MutableState<String>, showClienteSuggestionsDelegate: androidx.compose.runtime.MutableState<Boolean> -> { setClienteSearch(clienteSearchDelegate, it); setClienteNome(clienteNomeDelegate, it); setShowClienteSuggestions(showClienteSuggestionsDelegate, it.length >= 2); Unit } }
