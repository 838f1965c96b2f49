package com.example.mysmsassistant.ui.screens

import androidx.navigation.PopUpToBuilder

// Used when navigating away after saving: removes the target destination from the back stack too
internal val popUpToInclusive: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
