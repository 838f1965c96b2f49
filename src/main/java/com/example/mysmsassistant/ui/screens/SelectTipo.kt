/*
 * Click callback that sets the shared job-type state to the type given at construction.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoTrabalho

class SelectTipo(private val t: TipoTrabalho, private val tipo: MutableState<TipoTrabalho>) : () -> Unit {
    override fun invoke() { tipo.value = t }
}
