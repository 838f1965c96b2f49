/*
 * Draws one padded row for the selected e-mail template: an icon, the template's titulo above a
 * caption, and a preview button. Both states are read only through the step4FilteredClients
 * helpers, while composing and again on each click.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.email.EmailTemplate

/**
 * Step4SelectedTemplateRow : ligne affichant le modèle d'e-mail sélectionné, avec un bouton pour l'aperçu.
 */
internal data class Step4SelectedTemplateRow(
    val previewEmailTemplate: MutableState<EmailTemplate?>,
    val selectedEmailTemplate: MutableState<EmailTemplate?>
) {
    @Composable
    fun Content() {
        Row(modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The null content description marks the icon as decorative, so accessibility services
            // skip it.
            Icon(Icons.Default.Email, null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary)
            // weight(1f) gives the text column whatever width the icon and button leave, so a long
            // titulo cannot push the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                // Precondition: step4FilteredClientsSelected must return a template here, because
                // the !! throws NullPointerException during composition when it returns null.
                Text(step4FilteredClientsSelected(selectedEmailTemplate)!!.titulo,
                    fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Text(stringResource(R.string.cc_selected_email_template),
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.outline)
            }
            // The selection is looked up again at click time, not captured at composition, and
            // passed with the preview state to step4FilteredClientsSetPreview.
            TextButton(onClick = { step4FilteredClientsSetPreview(previewEmailTemplate, step4FilteredClientsSelected(selectedEmailTemplate)) }) {
                Text(stringResource(R.string.cc_preview))
            }
        }
    }
}
