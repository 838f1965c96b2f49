package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoTrabalho

internal fun getTipo(tipo: MutableState<TipoTrabalho>) = tipo.value

internal fun setTipo(tipo: MutableState<TipoTrabalho>, value: TipoTrabalho) { tipo.value = value }
