/*
 * Draws the inside of a generate button as a RowScope extension, swapping its content on a shared
 * loading flag.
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

@Composable
internal fun RowScope.AiGenerateButtonContent(isLoading: MutableState<Boolean>) {
    // Reading the state's value here makes this content recompose whenever the flag flips; while
    // it is true, a 16dp white spinner replaces the icon and label.
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White
        )
    } else {
        // A null content description leaves the icon out of accessibility announcements, since the
        // text beside it names the action.
        Icon(Icons.Default.AutoAwesome, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.od_generate_message))
    }
}
