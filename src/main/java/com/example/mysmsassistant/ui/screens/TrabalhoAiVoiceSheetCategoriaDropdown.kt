/*
 * Draws the category picker inside an exposed dropdown box as a read-only, disabled field that
 * shows the selected category's name, with a menu beneath it. The field reads catId and
 * catExpanded, and the same two states are handed to the dismiss handler and to
 * ItensCategoriaDropdown for the menu items.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ProdutoCategoria

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.TrabalhoAiVoiceSheetCategoriaDropdown(
    categorias: List<ProdutoCategoria>,
    catExpanded: MutableState<Boolean>,
    catId: MutableState<Long>,
) {
    // If no category's id equals catId, or the list is empty, the general-category string is
    // shown.
    val catNome = categorias.firstOrNull { it.id == catId.value }?.nome
        ?: stringResource(R.string.oav_general_category)
    // menuAnchor ties the menu's position to this field.
    OutlinedTextField(
        value = catNome, onValueChange = {}, readOnly = true, enabled = false,
        label = { CategoriaDropdownLabel() },
        trailingIcon = { IconeCategoriaDropdown(catExpanded)() },
        modifier = Modifier.fillMaxWidth().menuAnchor(),
    )
    // Keyed on the state object, so the handler is rebuilt only when a different catExpanded
    // instance arrives.
    val onDismiss = remember(catExpanded) { FecharDropdownCategoria(catExpanded) }
    ExposedDropdownMenu(expanded = catExpanded.value, onDismissRequest = onDismiss) {
        // ItensCategoriaDropdown returns a function that is called with the menu's content scope.
        ItensCategoriaDropdown(categorias = categorias, catId = catId, catExpanded = catExpanded)(this)
    }
}

/** The category field's label. */
@Composable
internal fun CategoriaDropdownLabel() = Text(stringResource(R.string.common_category))
