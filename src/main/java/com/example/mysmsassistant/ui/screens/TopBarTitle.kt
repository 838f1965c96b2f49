/*
 * Composable top-bar title in bold: an id of 0 means a new entry and shows the new-entry string;
 * any other id shows the edit title.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.mysmsassistant.R

class TopBarTitle(private val trabalhoId: Long) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (trabalhoId == 0L) stringResource(R.string.tv_new_entry) else stringResource(R.string.tv_edit_title),
            fontWeight = FontWeight.Bold
        )
    }
}
