/*
 * Composable top-bar actions for a trabalho detail screen: a text button that opens an estado
 * dropdown, and an edit icon button. The menu's expanded flag and its open and dismiss handlers
 * all read or act on the same showEstadoMenu state, so the button and the menu stay in step.
 * EstadoMenuContent receives the database helper, the trabalho id and the screen's mutable states.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem

@Composable
internal fun RowScope.TrabalhoDetailTopBarActions(
    showEstadoMenu: MutableState<Boolean>,
    trabalho: Trabalho,
    db: DatabaseHelper,
    trabalhoId: Long,
    trabalhoState: MutableState<Trabalho?>,
    itens: MutableState<List<TrabalhoItem>>,
    orcamentoNumero: MutableState<String>,
    appNotes: MutableState<List<AppNote>>,
    navController: NavController,
) {
    // The Box groups the button and the dropdown, so the menu is anchored to the button.
    Box(contentAlignment = Alignment.TopStart) {
        // Keying remember on showEstadoMenu keeps the same handler object across recompositions
        // until that state object changes.
        TextButton(
            onClick = remember(showEstadoMenu) { ShowEstadoMenuAction(showEstadoMenu) },
            content = TrabalhoTextButtonContent(trabalho)
        )
        DropdownMenu(
            expanded = isEstadoMenuShown(showEstadoMenu),
            onDismissRequest = remember(showEstadoMenu) { DismissEstadoMenuAction(showEstadoMenu) },
            content = EstadoMenuContent(
                db, trabalhoId, showEstadoMenu, trabalhoState, itens, orcamentoNumero, appNotes
            ),
        )
    }
    // The edit icon's handler is NavigateBackAction built from the trabalho id and is created anew
    // on each recomposition, unlike the remembered menu handlers.
    IconButton(
        onClick = NavigateBackAction(navController, trabalhoId),
        content = { Icon(Icons.Default.Edit, contentDescription = null) }
    )
}
