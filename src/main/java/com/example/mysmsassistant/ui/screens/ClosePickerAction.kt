package com.example.mysmsassistant.ui.screens

// ── DatePicker dismiss (Cancelar) ─────────────────────────────
// Cancelar → fecha picker sem alterar datas
internal class ClosePickerAction(
    private val showPickerFor: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    /**
     * Only the picker target is cleared; the dates and pendingCustomFrom are kept.
     */
    override fun invoke() { showPickerFor.writeShowPickerFor(null) }
}
