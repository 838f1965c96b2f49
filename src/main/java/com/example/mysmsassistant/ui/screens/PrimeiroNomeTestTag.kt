/*
 * Renders a small label showing the given first name through a formatted string resource, for use
 * as a composable content slot.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

class PrimeiroNomeTestTag(private val primeiroNome: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reads the resource during composition, so the label follows the current locale; it is
        // styled at 10sp in the theme's primary color.
        Text(
            text = stringResource(R.string.cc_test_tags_name, primeiroNome),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 10.sp
        )
    }
}
