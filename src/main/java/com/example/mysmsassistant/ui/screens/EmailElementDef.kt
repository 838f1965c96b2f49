package com.example.mysmsassistant.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/** [EN] An email element definition with its label, description and icon. [PT] Definição de um elemento de e-mail com rótulo, descrição e ícone. */
data class EmailElementDef(
    val id: String,
    val label: String,
    val description: String,
    val icon: ImageVector
)
