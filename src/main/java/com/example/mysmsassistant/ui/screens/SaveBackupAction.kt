package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Save backup button onClick (launch Save dialog). */
@Composable
internal fun SaveBackupAction(
    saveBackupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    backupName: MutableState<String>
): () -> Unit = {
    val name = if (backupName.value.endsWith(".db", ignoreCase = true)) backupName.value else backupName.value + ".db"
    saveBackupLauncher.launch(name)
}
