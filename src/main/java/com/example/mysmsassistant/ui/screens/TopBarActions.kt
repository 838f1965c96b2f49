package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ItemUI
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho
import kotlinx.coroutines.CoroutineScope

/**
 * The save action in the top bar. It holds the form's state objects, not copies, so guardar reads
 * the current field values and can set the errors. The existing job and the budget id are fixed
 * when this is built. A change to them only shows up once the bar is composed again with
 * a new instance.
 */
class TopBarActions(
    private val context: Context,
    private val trabalhoId: Long,
    private val trabalhoExistente: Trabalho?,
    private val orcamentoIdPreenchido: Long,
    private val scope: CoroutineScope,
    private val clienteNome: MutableState<String>,
    private val erroCliente: MutableState<String>,
    private val itens: MutableState<List<ItemUI>>,
    private val erroItens: MutableState<String>,
    private val tipo: MutableState<TipoTrabalho>,
    private val titulo: MutableState<String>,
    private val clientePhone: MutableState<String>,
    private val clienteEmail: MutableState<String>,
    private val desconto: MutableState<String>,
    private val descontoTipo: MutableState<String>,
    private val iva: MutableState<String>,
    private val moeda: MutableState<String>,
    private val notas: MutableState<String>,
    private val dataEntrega: MutableState<String>,
    private val db: DatabaseHelper,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(rowScope: RowScope) = with(rowScope) {
        // Every click passes all the fields through to guardar. A new form field must be added
        // both to the constructor and to this call, or it won't be saved.
        TextButton(
            onClick = {
                guardar(
                    context = context,
                    trabalhoId = trabalhoId,
                    trabalhoExistente = trabalhoExistente,
                    orcamentoIdPreenchido = orcamentoIdPreenchido,
                    scope = scope,
                    clienteNome = clienteNome,
                    erroCliente = erroCliente,
                    itens = itens,
                    erroItens = erroItens,
                    tipo = tipo,
                    titulo = titulo,
                    clientePhone = clientePhone,
                    clienteEmail = clienteEmail,
                    desconto = desconto,
                    descontoTipo = descontoTipo,
                    iva = iva,
                    moeda = moeda,
                    notas = notas,
                    dataEntrega = dataEntrega,
                    db = db,
                    navController = navController
                )
            },
            content = { Text(stringResource(R.string.guardar)) }
        )
    }
}
