/*
 * Adds one ClientCard per filtered client to a lazy list, then a single footer item. Each card's
 * status label and colour come from matching the client's status_id against allStatuses. Its
 * message count and last date come from smsStats, keyed by phone number. Edit, statistics and
 * delete callbacks are built per client from the shared navigation, scope, database and
 * client-list state.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
internal class ClientsItemsBlock(
    private val filteredClients: List<Map<String, String>>,
    private val allStatuses: MutableState<List<ContactStatus>>,
    private val smsStats: MutableState<Map<String, Pair<Int, String>>>,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val context: Context,
    private val dbHelper: DatabaseHelper,
    private val clientData: MutableState<List<Map<String, String>>>,
) : (LazyListScope) -> Unit {
    /**
     * Each client's key comes from clientKey, so two clients that give the same key would clash in
     * the lazy list.
     */
    override fun invoke(listScope: LazyListScope) {
        val list = filteredClients
        listScope.items(
            count = list.size,
            key = { index -> clientKey(list[index]) },
            contentType = { null },
        ) { index ->
            val client = list[index]
            val statuses = allStatuses.value
            // Ids are compared as strings because client maps hold only strings; a missing
            // status_id or an unknown id leaves both label and colour null.
            val statusInfo = statuses.find { it.id.toString() == client["status_id"] }
            val statusText = statusInfo?.label
            val statusColor = statusInfo?.color
            // A client with no smsStats entry shows 0 messages and an empty last date.
            val smsCount = smsStats.value[client["phone_number"]]?.first ?: 0
            val lastDate = smsStats.value[client["phone_number"]]?.second ?: ""
            ClientCard(
                client = client,
                statusLabel = statusText,
                statusColor = statusColor,
                smsCount = smsCount,
                lastMessageDate = lastDate,
                onClick = EditClientNavigation(navController, client),
                onViewStatisticsClick = ContactProfileNavigation(client, navController),
                onDeleteClick = DeleteClientAction(client, scope, context, dbHelper, clientData)
            )
        }
        // Trailing item shown after the client list
        listScope.item { ClientsListFooter() }
    }
}
