/*
 * Suspending pass-through that returns the helper's pair of a string list and client row maps.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper

internal suspend fun loadClientData(helper: DatabaseHelper): Pair<List<String>, List<Map<String, String>>> =
    helper.getAllClientData()
