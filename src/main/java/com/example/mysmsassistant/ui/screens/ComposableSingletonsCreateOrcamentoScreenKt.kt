package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

// Lambdas of the quote editor that hold no state.
internal object ComposableSingletonsCreateOrcamentoScreenKt {
    // The top bar's save icon.
    val saveIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Save, stringResource(R.string.edc_save_changes), tint = Color.White) }
}
