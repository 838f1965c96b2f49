/*
 * A plain click callback: when invoked, it makes its stored filter the current value of the shared
 * filter state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class FiltroSelectAction(private val filtro: SmsFiltro, private val filtroState: MutableState<SmsFiltro>) :
    () -> Unit {
    override operator fun invoke() {
        filtroState.value = filtro
    }
}
