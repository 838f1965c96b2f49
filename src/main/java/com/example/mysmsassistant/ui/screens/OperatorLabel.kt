/*
 * Composable slot content, such as a label, that shows the given op string as small 11sp text.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

private class OperatorLabel(
    private val op: String,
) : @Composable
    () -> Unit {
    @Composable
    override fun invoke() {
        Text(op, fontSize = 11.sp)
    }
}
