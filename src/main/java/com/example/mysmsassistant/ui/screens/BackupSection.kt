/*
 * Lays out the backup controls: a name field, a save button and a restore button. The caller
 * creates both launchers and handles the Uri they return. The field updates backupName through the
 * setter remembered in BackupNameChange. Save launches the save-document launcher with that name.
 */
package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/** Backup section — backup name field, save button, restore button. */
@Composable
internal fun ColumnScope.BackupSection(
    backupName: MutableState<String>,
    saveBackupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
    // The ".db" trailing text is only a label. The extension is added when save is clicked, not
    // stored in backupName.
    OutlinedTextField(
        value = backupName.value,
        onValueChange = BackupNameChange(backupName),
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.settings_backup_name)) },
        leadingIcon = { Icon(Icons.Default.Save, contentDescription = null) },
        trailingIcon = { Text(".db") },
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
    // The click reads backupName.value at click time and adds ".db" unless the name already ends
    // with it in any case. For example, "sms" becomes "sms.db", "Old.DB" stays unchanged, and an
    // empty name becomes ".db".
    Button(
        onClick = SaveBackupAction(saveBackupLauncher, backupName),
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(stringResource(R.string.settings_save_backup))
    }
    OutlinedButton(
        onClick = RestoreAction(restoreLauncher),
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(stringResource(R.string.settings_restore_backup))
    }
}
