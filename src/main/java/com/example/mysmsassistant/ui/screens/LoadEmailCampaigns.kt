/*
 * Reloads the email campaigns in the background, attaching send statistics to each one, and then
 * publishes the campaigns and the email templates into Compose state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Recarrega as campanhas de e-mail e os templates lendo o banco de dados em IO.
 */
internal fun loadEmailCampaigns(
    scope: CoroutineScope,
    db: DatabaseHelper,
    allItems: MutableState<List<CampanhaEmailEstado>>,
    templates: MutableState<List<EmailTemplate>>,
) {
    scope.launch(Dispatchers.IO) {
        // Runs first, so the template read at the end happens after it.
        db.ensureEmailTemplatesTable()
        // Keeps only campaigns whose tipo is exactly "email". Each kept campaign costs one
        // statistics query.
        val emailCampanhas = db.getTodasCampanhas()
            .filter { c -> c.tipo == "email" }
            .map { c ->
                val (enviados, totalClientes) = db.getEstatisticasEnvio(c.id)
                // The pair is unpacked sent-count first, so (3, 10) gives enviados 3 and
                // totalClientes 10, and they are passed to the constructor in swapped order.
                CampanhaEmailEstado(c, totalClientes, enviados)
            }
        // The campaigns are published before the templates, so the two states update one after the
        // other, not together.
        allItems.value = emailCampanhas
        templates.value = db.getEmailTemplates()
    }
}
