/*
 * Builds the contents of the quote create/edit screen by implementing Function1<LazyListScope,
 * Unit>, so an instance can be passed wherever a LazyColumn content lambda is expected. The class
 * holds the screen's MutableState objects and passes them by reference into each section
 * composable. An edit made in one section is therefore seen by the other sections and by the save
 * handler. The sections go into the list in a fixed order: client, title, items, discounts and
 * VAT, totals, notes, then the save button. Subtotal, discount, VAT and total are plain Doubles
 * taken at construction, so they are only as current as the instance.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.Produto

/**
 * orcamentoId 0 marks a new quote, and orcamentoExistente holds the stored quote when one is being
 * edited.
 */
class CreateOrcamentoLazyContent(
    private val clienteSearch: MutableState<String>,
    private val clienteNome: MutableState<String>,
    private val showClienteSuggestions: MutableState<Boolean>,
    private val clienteSuggestions: List<Map<String, String>>,
    private val erroCliente: MutableState<String>,
    private val db: DatabaseHelper,
    private val clientePhone: MutableState<String>,
    private val clienteEmail: MutableState<String>,
    private val titulo: MutableState<String>,
    private val dataValidade: MutableState<String>,
    private val moeda: MutableState<String>,
    private val itens: MutableState<List<ItemUI>>,
    private val erroItens: MutableState<String>,
    private val todosProdutos: MutableState<List<Produto>>,
    private val pendingCreateIndex: MutableState<Int?>,
    private val pendingCreateDescricao: MutableState<String>,
    private val pendingCreatePreco: MutableState<String>,
    private val pendingCreateCategoriaId: MutableState<Long>,
    private val iva: MutableState<String>,
    private val desconto: MutableState<String>,
    private val descontoTipo: MutableState<String>,
    private val subtotal: Double,
    private val valorDesconto: Double,
    private val valorIva: Double,
    private val total: Double,
    private val notasCliente: MutableState<String>,
    private val notasInternas: MutableState<String>,
    private val context: Context,
    private val orcamentoId: Long,
    private val orcamentoExistente: Orcamento?,
    private val navController: NavController
) : Function1<LazyListScope, Unit> {
    // Each item call adds one lazy entry, so the order of these calls is the order the sections
    // appear on screen.
    override fun invoke(LazyColumn: LazyListScope) {
        // The client section shares erroCliente with the save handler, so validation messages
        // written on save appear here.
        LazyColumn.item { CreateOrcamentoClienteSection(clienteSearch, clienteNome, showClienteSuggestions, clienteSuggestions, erroCliente, db, clientePhone, clienteEmail) }
        LazyColumn.item { tituloSectionItem(titulo, dataValidade, moeda) }
        LazyColumn.item { itensSectionItem(itens, erroItens, todosProdutos, pendingCreateIndex, pendingCreateDescricao, pendingCreatePreco, pendingCreateCategoriaId) }
        LazyColumn.item { DiscountsAndVatItem(iva, desconto, descontoTipo) }
        // The totals are passed as fixed numbers, while moeda and iva are passed as states for
        // display.
        LazyColumn.item { totaisSectionItem(subtotal, valorDesconto, valorIva, moeda, iva, total) }
        // NotesSectionItem is constructed and its Content is called inside with, which makes the
        // instance the receiver.
        LazyColumn.item { with(NotesSectionItem(notasCliente, notasInternas)) { Content() } }

        // ── Save button ──────────────────────────────────────────────────
        LazyColumn.item {
            // The click handler is built here from the current states. It receives
            // erroCliente and erroItens, so it can report validation errors back to the client and
            // items sections.
            Button(
                onClick = GuardarReference(context, orcamentoId, orcamentoExistente, db, navController, clienteNome, erroCliente, itens, erroItens, titulo, clientePhone, clienteEmail, desconto, descontoTipo, iva, moeda, notasInternas, notasCliente, dataValidade),
                modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(12.dp)
            ) {
                // The icon has a null content description because the button text beside it
                // carries the meaning.
                Icon(Icons.Default.Save, null); Spacer(Modifier.width(8.dp))
                // An id of 0L shows the new_quote label, and any other id shows edc_save_changes.
                Text(
                    if (orcamentoId == 0L) stringResource(R.string.new_quote)
                    else stringResource(R.string.edc_save_changes), fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
            }
            // Leaves empty space after the button, at the end of the list.
            Spacer(Modifier.height(80.dp))
        }
    }
}
