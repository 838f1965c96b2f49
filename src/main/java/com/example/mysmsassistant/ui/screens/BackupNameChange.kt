package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** OutlinedTextField onValueChange for backupName. */
@Composable
internal fun BackupNameChange(backupName: MutableState<String>): (String) -> Unit =
    remember(backupName) { { backupName.value = it } }
