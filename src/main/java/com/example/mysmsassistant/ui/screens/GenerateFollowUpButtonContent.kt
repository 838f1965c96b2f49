/*
 * Draws the inside of the follow-up plan button in a RowScope, so its children are laid out
 * horizontally. It reads isLoadingFU.value during composition, so it recomposes whenever
 * FollowUpPlanClick raises the flag or the success or failure handler clears it.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/**
 * Content of the follow-up plan button: a spinner while the plan is being
 * generated, otherwise an icon with the label.
 */
@Composable
internal fun RowScope.GenerateFollowUpButtonContent(isLoadingFU: MutableState<Boolean>) {
    if (isLoadingFU.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White)
    } else {
        Icon(Icons.Default.AutoAwesome, contentDescription = null)
        // The 8dp spacer separates the icon from the label and exists only in the idle state.
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.od_generate_followup_plan))
    }
}
