/*
 * Shows a work type's localized label, used as the text of a type chip.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.mysmsassistant.models.TipoTrabalho

@Composable
fun TipoChipLabel(tipo: TipoTrabalho) {
    Text(localizedTipoTrabalhoLabel(tipo))
}
