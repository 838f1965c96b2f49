/*
 * Builds the body of a category dropdown box: a read-only field showing the selected category's
 * name, and a menu whose items come from ItensCategoriaDropdown. The catId and catExpanded state
 * holders are shared with the item and dismiss helpers. Because their values are read here, the
 * field and the menu recompose when those helpers change them.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ProdutoCategoria

/**
 * Corpo lambda do campo de Categoria (`ExposedDropdownMenuBox`):
 * ─ Campo read-only com nome da categoria selecionada (ou a categoria geral)
 * ─ `trailingIcon` que reflete o estado expandido
 * ─ `ExposedDropdownMenu` com os itens das categorias
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class OrcamentoAiVoiceSheetCategoriaMenu(
    private val categorias: List<ProdutoCategoria>,
    private val catExpanded: MutableState<Boolean>,
    private val catId: MutableState<Long>,
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // Looks for the category whose id equals catId. With no match, as with an empty list, the
        // general category label is shown; with duplicate ids the first one wins.
        val selectedCatNome = categorias.firstOrNull { catId.value == it.id }
            ?.nome ?: stringResource(R.string.oav_general_category)

        // Edits are ignored, so the shown text changes only through catId.
        OutlinedTextField(
            value = selectedCatNome,
            onValueChange = {},
            readOnly = true,
            label = { CategoriaDropdownLabel() },
            trailingIcon = {
                IconeCategoriaDropdown(catExpanded)()
            },
            modifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() },
        )
        // Because remember is keyed on catExpanded, the same dismiss handler is kept across
        // recompositions.
        scope.ExposedDropdownMenu(
            expanded = catExpanded.value,
            onDismissRequest = remember(catExpanded) { FecharDropdownCategoria(catExpanded) },
        ) {
            ItensCategoriaDropdown(categorias, catId, catExpanded)(this)
        }
    }
}
