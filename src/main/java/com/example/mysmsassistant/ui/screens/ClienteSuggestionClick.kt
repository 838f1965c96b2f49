/*
 * Builds and runs the action that copies a chosen client suggestion into the form's fields. The
 * stored lambda takes a row and five states and returns a no-argument action, so nothing changes
 * until that action runs. SelectClienteSuggestion builds it and invokes it at once through the
 * trailing call.
 */
package com.example.mysmsassistant.ui.screens

private val clienteSuggestionClick =
    { row: Map<String, String>,
      clienteNomeDelegate: androidx.compose.runtime.MutableState<String>,
      clientePhoneDelegate: androidx.compose.runtime.MutableState<String>,
      clienteEmailDelegate: androidx.compose.runtime.MutableState<String>,
      clienteSearchDelegate: androidx.compose.runtime.MutableState<String>,
      showClienteSuggestionsDelegate: androidx.compose.runtime.MutableState<Boolean> ->
        {
            // Missing keys become empty strings, so picking a row without an email clears any
            // email typed before.
            setClienteNome(clienteNomeDelegate, row["name"] ?: "")
            setClientePhone(clientePhoneDelegate, row["phone_number"] ?: "")
            setClienteEmail(clienteEmailDelegate, row["email"] ?: "")
            // The search text is read back from the name state after it is set, so the search box
            // shows the chosen client's name.
            setClienteSearch(clienteSearchDelegate, getClienteNome(clienteNomeDelegate))
            // Suggestions are hidden after a pick.
            setShowClienteSuggestions(showClienteSuggestionsDelegate, false)
            Unit
        }
    }

/** Picks a suggested client: runs the click handler above at once. */
internal fun SelectClienteSuggestion(
    row: Map<String, String>,
    clienteNome: androidx.compose.runtime.MutableState<String>,
    clientePhone: androidx.compose.runtime.MutableState<String>,
    clienteEmail: androidx.compose.runtime.MutableState<String>,
    clienteSearch: androidx.compose.runtime.MutableState<String>,
    showClienteSuggestions: androidx.compose.runtime.MutableState<Boolean>
) = clienteSuggestionClick(row, clienteNome, clientePhone, clienteEmail, clienteSearch, showClienteSuggestions)()
