/*
 * Renders one work item as a text line with its description, quantity, unit price and total in
 * euros.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.TrabalhoItem

internal object TrabalhoItemFormatter : (TrabalhoItem) -> CharSequence {
    override fun invoke(item: TrabalhoItem): CharSequence =
        "- ${item.descricao}: ${item.quantidade}× ${item.precoUnitario}€ = ${item.total}€"
}
