/*
 * Wraps the work type chips in a section card for a lazy list. The card has a localized title and
 * a category icon.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.runtime.Composable
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.TipoTrabalho

@Composable
internal fun LazyItemScope.TipoSectionItem(
    tipoDelegate: androidx.compose.runtime.MutableState<TipoTrabalho>
) {
    // The card's content lambda passes the same type state on to the chip row.
    TvSectionCard(
        androidx.compose.ui.res.stringResource(R.string.tv_type_label),
        Icons.Default.Category
    ) {
        TipoSectionContent(tipoDelegate)
    }
}
