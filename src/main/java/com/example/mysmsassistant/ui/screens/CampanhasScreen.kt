package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.Campanha
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.utils.PdfReportGenerator

/** Abre o envio de SMS da campanha (EnviarSmsCampanhaActivity). */
internal fun openEnviarSms(context: Context, campanha: Campanha) {
    context.startActivity(
        Intent(context, EnviarSmsCampanhaActivity::class.java)
            .putExtra("campanha_id", campanha.id)
            .putExtra("nome_campanha", campanha.nome)
    )
}

/**
 * Corpo do cartão de uma campanha: nome e data, envio de SMS, edição (na base ativa) e eliminação
 * com confirmação.
 */
@Composable
internal fun CampanhasItemCardContent(
    campanha: Campanha,
    context: Context,
    activeDbNameState: MutableState<String>,
    dbHelper: DatabaseHelper,
    dbNotReady: String,
    deleting: String,
    unknownError: String,
    campanhasState: MutableState<List<Campanha>>
) {
    val confirmDelete = remember { mutableStateOf(false) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("${stringResource(R.string.ac_name_label)} ${campanha.nome}", fontWeight = FontWeight.SemiBold)
        Text("${stringResource(R.string.ac_created_at_label)} ${campanha.dataCriacao}", style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { openEnviarSms(context, campanha) }) { Text(stringResource(R.string.ac_send_sms)) }
            OutlinedButton(onClick = {
                context.startActivity(Intent(context, EditCampaignActivity::class.java).putExtra("campanhaId", campanha.id).putExtra("db_name", activeDbNameState.value))
            }) { Text(stringResource(R.string.edit)) }
            OutlinedButton(onClick = { confirmDelete.value = true }) { Text(stringResource(R.string.ac_delete)) }
        }
    }
    if (confirmDelete.value) {
        val deleted = stringResource(R.string.ac_campaign_deleted)
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text(stringResource(R.string.ac_delete_campaign_title)) },
            text = { Text(stringResource(R.string.ac_delete_campaign_message)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    if (activeDbNameState.value.isBlank()) {
                        Toast.makeText(context, dbNotReady, Toast.LENGTH_SHORT).show()
                    } else try {
                        Toast.makeText(context, deleting, Toast.LENGTH_SHORT).show()
                        dbHelper.softDeleteCampanha(campanha.id)
                        campanhasState.value = campanhasState.value.filter { it.id != campanha.id }
                        Toast.makeText(context, deleted, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(context, e.message ?: unknownError, Toast.LENGTH_SHORT).show()
                    }
                }) { Text(stringResource(R.string.ac_yes)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text(stringResource(R.string.ac_cancel)) } }
        )
    }
}

/**
 * As campanhas criadas na base ativa, cada uma com envio de SMS, edição e
 * eliminação; a barra de topo volta
 * atrás e partilha o relatório PDF das campanhas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CampanhasScreen(activity: ComponentActivity) {
    val context = LocalContext.current
    val activeDbName = remember { mutableStateOf(DatabaseSelector.getActiveDbName(context)) }
    val dbHelper = remember { DatabaseHelper(context, activeDbName.value) }
    val campanhas = remember { mutableStateOf(listOf<Campanha>()) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { campanhas.value = dbHelper.getTodasCampanhas() }
    val dbNotReady = stringResource(R.string.camp_db_not_ready)
    val deleting = stringResource(R.string.camp_deleting)
    val unknownError = stringResource(R.string.camp_unknown_error)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.ac_created_campaigns)) },
            navigationIcon = { IconButton(onClick = { activity.finish() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) } },
            actions = { IconButton(onClick = { PdfReportGenerator.generateAndShare(activity) }) { Icon(Icons.Default.PictureAsPdf, stringResource(R.string.od_pdf)) } }
        )
    }) { padding ->
        val items = campanhas.value
        val key = CampanhasItemsKey({ (it as Campanha).id }, items)
        if (items.isEmpty()) Text(stringResource(R.string.no_campaigns_yet), Modifier.padding(padding).padding(16.dp))
        LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(horizontal = 16.dp)) {
            items(items.size, { key.invoke(it)!! }, CampanhasItemsContentType(CampanhasItemsNullContentType.INSTANCE, items)) {
                CampanhasItemContent(items, context, activeDbName, dbHelper, dbNotReady, deleting, unknownError, campanhas)(this, it)
            }
        }
    }
}
