/*
 * Activity that hosts the created campaigns screen as its whole Compose content.
 */
package com.example.mysmsassistant.ui.screens

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Activity Compose que mostra as campanhas criadas.
 */
class VerCampanhasCriadasActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { VerCampanhasCriadasScreen() }
    }
}
