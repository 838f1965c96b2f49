/*
 * Suspending pass-through that returns the status list read by the given database helper.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus

internal suspend fun loadAllStatuses(helper: DatabaseHelper): List<ContactStatus> =
    helper.getAllStatuses()
