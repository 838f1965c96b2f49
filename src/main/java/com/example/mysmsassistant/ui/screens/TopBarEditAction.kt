/*
 * Top-bar action that shows an edit button only when the client has a non-blank database id.
 * Tapping it navigates to the edit client route built from that id.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class TopBarEditAction(private val clientDbId: androidx.compose.runtime.MutableState<String>, private val navController: NavController) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The edit action is only offered once the client exists in the database
        if (getClientDbId(clientDbId).isNotBlank()) {
            // The id is read again at click time, so the route uses the current value. For
            // example, id 42 gives "edit_client_screen/42".
            IconButton(onClick = {
                navController.navigate("edit_client_screen/" + getClientDbId(clientDbId))
            }) {
                Icon(Icons.Default.Edit, contentDescription = "Editar")
            }
        }
    }
}
