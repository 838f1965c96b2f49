/*
 * Renders a given action string as a small Compose text at 11 sp, usable as a composable lambda.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class AcaoText(
    private val acao: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(this.acao, fontSize = 11.sp)
    }
}
