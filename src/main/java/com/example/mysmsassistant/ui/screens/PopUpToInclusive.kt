package com.example.mysmsassistant.ui.screens

import androidx.navigation.PopUpToBuilder

/**
 * Делает popUpTo включающим: целевой экран тоже удаляется из back stack.
 */
internal object PopUpToInclusive : Function1<PopUpToBuilder, Unit>{
    override operator fun invoke(builder: PopUpToBuilder) {
        // Setting inclusive removes the popUpTo target itself, not only the entries above it.
        builder.inclusive = true
    }
}
