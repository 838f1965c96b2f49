/*
 * Composable lambda that displays the given type string as 12sp text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class TypeLabel(
    private val type: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(type, fontSize = 12.sp)
    }
}
