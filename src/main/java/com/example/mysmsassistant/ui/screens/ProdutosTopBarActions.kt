/*
 * Action buttons for the products top bar. One sets the flag that shows the category dialog. The
 * other launches a document picker limited to CSV files through the given launcher, and the picked
 * Uri goes to whatever callback that launcher was registered with. The import flag only changes
 * what the second button shows.
 */
package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

internal class ProdutosTopBarActions(
    private val showCatDialog: MutableState<Boolean>,
    private val csvLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val isImporting: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        IconButton(onClick = { showCatDialog.value = true }) {
            Icon(Icons.Default.Category, contentDescription = "Categorias")
        }
        IconButton(
            onClick = { csvLauncher.launch(arrayOf("text/csv", "text/comma-separated-values")) }
        ) {
            // While the import flag is true, a 20 dp spinner replaces the icon, but the button
            // keeps its click handler.
            if (isImporting.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
            } else {
                Icon(
                    Icons.Default.UploadFile,
                    contentDescription = stringResource(R.string.import_csv)
                )
            }
        }
    }
}
