package com.example.mysmsassistant.ui.screens

import androidx.navigation.NavOptionsBuilder

/** Configuração de "pop up to" usada pela navegação de CreateTrabalho. */
internal val CreateTrabalhoNavOptions: NavOptionsBuilder.() -> Unit = { popUpTo("create_trabalho_screen") { inclusive = true } }
