package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Click handler that switches back to the first tab
@Composable
private fun AiTrabalhoSheetTabReset(selectedTabState: MutableState<Int>): () -> Unit =
    remember(selectedTabState) { { selectedTabState.value = 0 } }
