package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Trailing icon of the search field, shown only while the query holds non-whitespace text; a blank
 * or spaces-only query shows no icon.
 */
private class SearchClearIcon(private val searchQueryState: MutableState<String>) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if (TrabalhosListScreenKt.`TrabalhosListScreen$lambda$11`(searchQueryState).isNotBlank()) {
            // Clearing writes an empty string, which makes the query blank and so hides this icon
            // on the next recomposition.
            IconButton(onClick = { TrabalhosListScreenKt.`TrabalhosListScreen$lambda$12`(this.searchQueryState, ""); }) { `ComposableSingletons$TrabalhosListScreenKt`.INSTANCE.`getLambda_6$app_release`().invoke(composer, 0) }
        }
    }
}
