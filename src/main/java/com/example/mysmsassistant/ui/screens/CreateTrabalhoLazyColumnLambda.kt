/*
 * Emits the form's sections as separate lazy items in a fixed order, handing each section only the
 * state holders it reads or writes. The parameters are MutableState holders owned by the caller,
 * so an edit made inside any section writes straight back to the caller's state. Subtotal and
 * total arrive as plain Doubles, so they are read-only here and change only when new values are
 * passed in.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.TipoTrabalho

// Content of the form's LazyColumn, one item per section
internal fun LazyListScope.CreateTrabalhoLazyColumn(
    tipo: MutableState<TipoTrabalho>,
    clienteSearch: MutableState<String>,
    clienteNome: MutableState<String>,
    showClienteSuggestions: MutableState<Boolean>,
    clienteSuggestions: List<Map<String, String>>,
    clientePhone: MutableState<String>,
    erroCliente: MutableState<String>,
    clienteEmail: MutableState<String>,
    titulo: MutableState<String>,
    notas: MutableState<String>,
    showDatePicker: MutableState<Boolean>,
    moeda: MutableState<String>,
    dataEntrega: MutableState<String>,
    itens: MutableState<List<ItemUI>>,
    erroItens: MutableState<String>,
    todosProdutos: MutableState<List<Produto>>,
    subtotal: Double,
    desconto: MutableState<String>,
    iva: MutableState<String>,
    total: Double
) {
    item { TipoSectionItem(tipo) }
    item {
        ClienteSectionContent(
            clienteSearch, clienteNome, showClienteSuggestions, clienteSuggestions,
            clientePhone, erroCliente, clienteEmail
        )
    }
    item {
        // TvSectionCardItem returns a function, which is applied here to the item block's
        // LazyItemScope receiver so the section composes inside this item.
        TvSectionCardItem(titulo, notas, showDatePicker, moeda, dataEntrega)(this)
    }
    item {
        // The same moeda holder is also given to the cards on either side of this one, so every
        // card reads the one shared value.
        ItensSectionItem(itens, erroItens, todosProdutos, subtotal, moeda)(this)
    }
    item {
        DescontoIvaCard(desconto, iva, total, moeda)
    }
    item {
        // Leaves 16dp of empty space below the last card at the end of the list.
        Spacer(Modifier.height(16.dp))
    }
}
