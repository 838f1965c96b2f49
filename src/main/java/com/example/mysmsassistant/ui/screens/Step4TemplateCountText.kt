/*
 * Renders the template-count label inside a Row scope, taking the count from either the SMS list
 * or the e-mail list depending on the campaign type.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.email.EmailTemplate

/**
 * Step4TemplateCountText : libellé du bouton indiquant le nombre de modèles (SMS ou e-mail selon le type de campagne).
 */
internal data class Step4TemplateCountText(
    val tipoCampanha: MutableState<String>,
    val templates: MutableState<List<MessageTemplate>>,
    val emailTemplates: MutableState<List<EmailTemplate>>
) {
    @Composable
    fun RowScope.Content() {
        // The match is exact, so only "sms" selects SMS templates. Any other value, including an
        // empty string, counts e-mail templates: with 3 SMS and 5 e-mail templates, "email" yields
        // 5.
        val count = if (step4FilteredClientsTipo(tipoCampanha) == "sms") step4FilteredClientsTemplates(templates).size else step4FilteredClientsEmailTemplates(emailTemplates).size
        Text(stringResource(R.string.cc_load_template_count, count), fontSize = 13.sp)
    }
}
