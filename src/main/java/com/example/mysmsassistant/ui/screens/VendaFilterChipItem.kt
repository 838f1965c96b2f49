package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.TipoTrabalho

/**
 * Chip for the VENDA type filter; selecting it replaces any other type filter, since the type
 * filter holds one value.
 */
private class VendaFilterChipItem(private val filtroTipoState: MutableState<TipoTrabalho?>) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        FilterChip(
            selected = TrabalhosListScreenKt.`TrabalhosListScreen$lambda$5`(filtroTipoState) == TipoTrabalho.VENDA,
            // Clicking the selected type again clears the filter
            onClick = { TrabalhosListScreenKt.`TrabalhosListScreen$lambda$6`(filtroTipoState, if (TrabalhosListScreenKt.`TrabalhosListScreen$lambda$5`(filtroTipoState) == TipoTrabalho.VENDA) null else TipoTrabalho.VENDA); },
            label = { `ComposableSingletons$TrabalhosListScreenKt`.INSTANCE.`getLambda_8$app_release`().invoke(composer, 0) }
        )
    }
}
