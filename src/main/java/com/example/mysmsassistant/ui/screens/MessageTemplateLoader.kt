/*
 * Loads saved SMS templates and email templates from the named database into two observable state
 * holders. load first makes sure the message template table exists, reads it newest first, then
 * makes sure the email template table exists and reads it through the helper.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate

class MessageTemplateLoader(
    private val context: Context,
    private val dbName: String,
    private val templates: MutableState<List<MessageTemplate>>,
    private val emailTemplates: MutableState<List<EmailTemplate>>
) {
    fun load() {
        val helper = DatabaseHelper(context, dbName)
        // Create table if it doesn't exist
        helper.writableDatabase.execSQL("""
            CREATE TABLE IF NOT EXISTS message_templates (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                titulo TEXT NOT NULL, mensagem TEXT NOT NULL, criado_em TEXT NOT NULL)
        """.trimIndent())
        val list = mutableListOf<MessageTemplate>()
        helper.readableDatabase.rawQuery(
            "SELECT id, titulo, mensagem, criado_em FROM message_templates ORDER BY criado_em DESC",
            null
        ).use { c ->
            while (c.moveToNext()) {
                // Column indices follow the SELECT order: id, titulo, mensagem, criado_em.
                list.add(MessageTemplate(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)))
            }
        }
        // Replaces the whole list in one assignment, so observers see the complete result at once.
        templates.value = list

        // Also load email templates
        helper.ensureEmailTemplatesTable()
        emailTemplates.value = helper.getEmailTemplates()
    }
}
