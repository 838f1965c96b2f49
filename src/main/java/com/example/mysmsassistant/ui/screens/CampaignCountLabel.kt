/*
 * Renders the campaign count as a small outlined label inside a lazy list item, passing the list
 * size to the campaigns_count string resource.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

@Composable
internal fun LazyItemScope.CampaignCountLabel(
    campanhas: MutableState<List<CampaignStats>>
) {
    // Reads campanhas.value, so assigning a new list recomposes the label; an empty list shows 0.
    Text(
        text = stringResource(R.string.campaigns_count, campanhas.value.size),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.outline
    )
}
