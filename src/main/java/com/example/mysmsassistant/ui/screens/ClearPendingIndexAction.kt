/*
 * Callable action that empties the shared pending create index, so no row awaits creation.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Apenas reseta `pendingCreateIndex`.
 */
internal class ClearPendingIndexAction(
    private val pendingCreateIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        pendingCreateIndex.value = null
    }
}
