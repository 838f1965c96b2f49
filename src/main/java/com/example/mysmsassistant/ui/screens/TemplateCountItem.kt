/*
 * Produces a lazy-list item with a small label showing how many templates templates currently
 * holds.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.email.EmailTemplate

/**
 * Reading templates.value inside the composable makes the count recompose when the state gets a
 * new list. For example, a list of 3 templates passes 3 into et_templates_count.
 */
internal fun templateCountItem(
    templates: MutableState<List<EmailTemplate>>,
): @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.et_templates_count, templates.value.size),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.outline,
            modifier = Modifier.padding(top = 4.dp))
}
