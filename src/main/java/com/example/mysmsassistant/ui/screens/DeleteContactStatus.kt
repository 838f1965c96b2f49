/*
 * Removes a status from the database by its id; no Compose state is updated here.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus

internal suspend fun deleteContactStatus(
    dbHelper: DatabaseHelper,
    st: ContactStatus
) {
    dbHelper.deleteStatus(st.id)
}
