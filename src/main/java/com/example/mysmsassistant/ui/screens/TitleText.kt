/*
 * Shows the bold screen title and picks its string resource from orcamentoId.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.example.mysmsassistant.R

class TitleText(private val orcamentoId: Long) {
    @Composable
    operator fun invoke() {
        // An id of 0 selects new_quote; any other id, such as 5, selects edit_budget.
        val rememberedValue = stringResource(if (orcamentoId == 0L) R.string.new_quote else R.string.edit_budget)
        Text(text = rememberedValue, fontWeight = FontWeight.Bold)
    }
}
