package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.navigation.NavController
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * Back-arrow icon button that pops one entry off the navigation back stack; the composer and
 * changed-flag parameters are never read.
 */
internal class NavBackButtonContent(
    private val navController: NavController,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(
                imageVector = Icons.AutoMirrored.Default.ArrowBack,
                contentDescription = "Voltar",
            )
        }
    }
}
