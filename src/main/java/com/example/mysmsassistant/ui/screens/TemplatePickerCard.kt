/*
 * Renders a card that lists either SMS or email templates to pick from, depending on the campaign
 * type. Choosing an SMS template pushes its text into the message field through onMensagemChange.
 * Choosing an email template is reported through onSelectedEmailTemplateChange instead. Either
 * choice, and the cancel button, then ask the caller to hide the picker with
 * onShowTemplatePickerChange(false). The card keeps no state of its own, so the lists, the current
 * email selection and visibility all live with the caller.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.email.EmailTemplate

// ── Picker de templates ────────────────────────────────────────────────────────

@Composable
internal fun TemplatePickerCard(
    tipoCampanha: String,
    templates: List<MessageTemplate>,
    emailTemplates: List<EmailTemplate>,
    selectedEmailTemplate: EmailTemplate?,
    onShowTemplatePickerChange: (Boolean) -> Unit,
    onMensagemChange: (TextFieldValue) -> Unit,
    onSelectedEmailTemplateChange: (EmailTemplate?) -> Unit
) {
    Card(
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
            // All content sits in one column so the cancel button at the bottom can align itself
            // to the end edge.
            Column(modifier = Modifier.padding(16.dp)) {
                Text(stringResource(R.string.cc_choose_template), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                // The comparison is exact and case-sensitive, so any other value, such as "SMS",
                // shows the email list.
                if (tipoCampanha == "sms") {
                    // An empty list draws no rows, leaving only the title and the cancel button.
                    templates.forEach { tpl ->
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
                                .clickable {
                                    // The whole message is replaced and the cursor goes to the
                                    // end: a 12-character template gives TextRange(12, 12), a
                                    // collapsed selection after the last character.
                                    onMensagemChange(TextFieldValue(tpl.mensagem, TextRange(tpl.mensagem.length)))
                                    // Selecting a template also dismisses the picker, but how it
                                    // is hidden is up to the caller.
                                    onShowTemplatePickerChange(false)
                                },
                            shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            Column(modifier = Modifier.padding(10.dp)) {
                                Text(tpl.titulo, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text(tpl.mensagem, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                } else {
                    // Rows are highlighted when their id matches the current selection. A null
                    // selection highlights none, and templates that share an id would all be
                    // highlighted.
                    emailTemplates.forEach { tpl ->
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
                                .clickable {
                                    // The message field is left untouched here, and only the
                                    // chosen email template is reported.
                                    onSelectedEmailTemplateChange(tpl)
                                    onShowTemplatePickerChange(false)
                                },
                            shape = RoundedCornerShape(10.dp),
                            color = if (selectedEmailTemplate?.id == tpl.id)
                                MaterialTheme.colorScheme.primaryContainer
                            else
                                MaterialTheme.colorScheme.surfaceVariant
                        ) {
                            Column(modifier = Modifier.padding(10.dp)) {
                                Text(tpl.titulo, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text("Assunto: ${tpl.headerTitle}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // This tag line is a fixed literal, identical on every row
                                // whatever the template holds.
                                Text("Tags: {primeiroNome} {nome} {valor}", fontSize = 11.sp, color = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Cancel only hides the picker and changes neither the message nor the email
                // selection.
                TextButton(onClick = { onShowTemplatePickerChange(false) }, modifier = Modifier.align(Alignment.End)) {
                    Text(stringResource(R.string.cc_cancel))
                }
            }
    }
}
