package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable

/** Restore button onClick — launch document picker. */
@Composable
internal fun RestoreAction(restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>): () -> Unit = {
    restoreLauncher.launch(arrayOf("*/*"))
}
