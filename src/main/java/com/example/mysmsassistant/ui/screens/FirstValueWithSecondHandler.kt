/*
 * Handles edits to the first of two values. It updates valor1 and stores (text, valor2) under
 * coluna in inputValues. valor2 is read when the call happens, so the latest second value is kept.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class FirstValueWithSecondHandler(
    private val inputValues: SnapshotStateMap<String, Pair<String, String>>,
    private val coluna: String,
    private val valor1: MutableState<String>,
    private val valor2: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        valor1.value = it
        inputValues[coluna] = it to valor2.value
    }
}
