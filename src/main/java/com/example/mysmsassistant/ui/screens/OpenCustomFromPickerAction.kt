package com.example.mysmsassistant.ui.screens

// ── Open custom "from" picker ──────────────────────────────────
// Abrir picker para data inicial do intervalo personalizado
internal class OpenCustomFromPickerAction(
    private val showPickerFor: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    /**
     * This starts the two-step custom flow, because confirming "custom_from" opens "custom_to".
     */
    override fun invoke() { showPickerFor.writeShowPickerFor("custom_from") }
}
