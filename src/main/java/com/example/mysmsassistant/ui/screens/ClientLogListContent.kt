/*
 * Fills a lazy list with one card per filtered client log entry, between two empty items. Tapping
 * a card opens that contact's profile screen. With a null navController, the tap does nothing.
 */
package com.example.mysmsassistant.ui.screens

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.navigation.NavController
import com.example.mysmsassistant.basededados.DatabaseHelper

internal class ClientLogListContent(private val filtered: List<DatabaseHelper.ClientLogEntry>, private val navController: NavController?) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
                lazyColumn.item {  }
                // Entry ids serve as keys so Compose keeps each card's state when the list
                // changes. Duplicate ids make the list throw. Phone and name are URI-encoded so a
                // slash cannot split the route.
                lazyColumn.items(filtered, key = { it.id }) { entry ->
                    ClientLogCard(
                        entry = entry,
                        onClick = {
                            navController?.navigate("contact_profile/${Uri.encode(entry.phone)}/${Uri.encode(entry.clientName)}")
                        }
                    )
                }
                lazyColumn.item {  }
    }
}
