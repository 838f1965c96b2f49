/*
 * Wraps the item rows in a titled section card for use as a lazy list item. A fresh
 * ItensSectionActions and ItensSectionBody are built from the same shared states on each
 * composition. The item list, error text, products, subtotal and currency pass straight through to
 * the body, while the actions receive only the item list. The LazyItemScope argument itself goes
 * unused.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto

internal class ItensSectionItem(
    private val itens: MutableState<List<ItemUI>>,
    private val erroItens: MutableState<String>,
    private val todosProdutos: MutableState<List<Produto>>,
    private val subtotal: Double,
    private val moeda: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope
    ) {
        // Each slot lambda constructs its handler and invokes it at once with the lambda's own
        // receiver scope, so the body draws inside the card's column content.
        TvSectionCard(
            title = stringResource(R.string.co_items_section),
            icon = Icons.Default.ListAlt,
            actions = { ItensSectionActions(
                itens = itens
            )(this) },
            content = { ItensSectionBody(
                erroItens = erroItens,
                itens = itens,
                todosProdutos = todosProdutos,
                subtotal = subtotal,
                moeda = moeda
            )(this) }
        )
    }
}
