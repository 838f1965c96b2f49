/*
 * Handles input for the first value only. It stores the typed text in valor1 and records the pair
 * (text, "") under coluna in inputValues, which always empties the second value.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class FirstValueOnlyHandler(
    private val inputValues: SnapshotStateMap<String, Pair<String, String>>,
    private val coluna: String,
    private val valor1: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        valor1.value = it
        inputValues[coluna] = it to ""
    }
}
