/*
 * A callable that marks one contact follow-up as done. It writes to the database on the IO
 * dispatcher and then calls onDone back on the scope's own context, so onDone runs only after the
 * write has returned.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactFollowUp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MarkFollowUpDoneAction(
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val db: DatabaseHelper,
    private val followUp: ContactFollowUp
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            withContext(Dispatchers.IO) {
                db.markFollowUpDone(followUp.id, true)
            }
            onDone()
        }
    }
}
