/*
 * Resets the voice sheet: a plain click callback that empties the suggested items and the spoken
 * text together.
 */
package com.example.mysmsassistant.ui.screens

class ClearVoiceInputAction(
    private val itensSugeridos: androidx.compose.runtime.MutableState<List<com.example.mysmsassistant.models.ItemUI>>,
    private val textoFalado: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    override fun invoke() {
        itensSugeridos.value = emptyList()
        textoFalado.value = ""
    }
}
