/*
 * Handles edits to the second value. It updates valor2 and stores (valor1, text) under coluna in
 * inputValues, keeping the first value that was current at call time.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class SecondValueWithFirstHandler(
    private val inputValues: SnapshotStateMap<String, Pair<String, String>>,
    private val coluna: String,
    private val valor2: MutableState<String>,
    private val valor1: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        valor2.value = it
        inputValues[coluna] = valor1.value to it
    }
}
