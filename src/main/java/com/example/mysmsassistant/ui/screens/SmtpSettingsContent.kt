/*
 * Renders the SMTP account form inside a parent column and lets the user check those settings.
 * Each field edit replaces the whole SmtpConfig held in the caller's MutableState with a copy that
 * changes one property, so the caller owns the state and sees every change at once. Two buttons
 * run network work on Dispatchers.IO in the supplied coroutine scope: one calls
 * EmailSender.testConnection, the other sends a real message built with EmailSender.buildHtml.
 * Both write their outcome into smtpTestResult, which drives a coloured result banner, while
 * smtpTesting only tracks the connection test.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.email.EmailSender
import com.example.mysmsassistant.email.EmailTemplate
import com.example.mysmsassistant.email.SmtpConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ===== SMTP Settings Content =====

@Composable
internal fun ColumnScope.SmtpSettingsContent(
    smtpConfig: MutableState<SmtpConfig>,
    showSmtpPassword: MutableState<Boolean>,
    smtpTestResult: MutableState<Boolean?>,
    smtpTesting: MutableState<Boolean>,
    scope: CoroutineScope,
    context: Context
) {
    // The data-class copy keeps every other setting unchanged, and the same pattern is used by
    // each field below, so no edit can wipe another field.
    OutlinedTextField(value = smtpConfig.value.host,
        onValueChange = { smtpConfig.value = smtpConfig.value.copy(host = it) },
        label = { Text(stringResource(R.string.settings_host_label)) }, placeholder = { Text(stringResource(R.string.settings_host_placeholder)) },
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Input that is not a valid Int falls back to 587. Clearing the field, typing "abc" or
        // entering "99999999999" (too large for Int) all store 587, so the field shows 587 again
        // at once and can never be left empty.
        OutlinedTextField(value = smtpConfig.value.port.toString(),
            onValueChange = { smtpConfig.value = smtpConfig.value.copy(port = it.toIntOrNull() ?: 587) },
            label = { Text(stringResource(R.string.settings_port_label)) },
            modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp), singleLine = true)
        // With weights 1 and 1.5, the port field takes two fifths of the row and this switch group
        // takes three fifths.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
            modifier = Modifier.weight(1.5f).padding(top = 8.dp)) {
            Switch(checked = smtpConfig.value.useSsl,
                onCheckedChange = { smtpConfig.value = smtpConfig.value.copy(useSsl = it) })
            Spacer(Modifier.width(8.dp))
            // The label is driven only by useSsl: on shows the SSL mode text and off shows the
            // STARTTLS text; the transport actually used is up to EmailSender.
            Text(if (smtpConfig.value.useSsl) stringResource(R.string.settings_ssl_mode)
                 else stringResource(R.string.settings_starttls_mode), fontSize = 12.sp)
        }
    }
    OutlinedTextField(value = smtpConfig.value.username,
        onValueChange = { smtpConfig.value = smtpConfig.value.copy(username = it) },
        label = { Text(stringResource(R.string.settings_username_label)) },
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true,
        leadingIcon = { Icon(painterResource(R.drawable.ic_person), null, tint = MaterialTheme.colorScheme.outline) })
    // The password is stored as typed in smtpConfig; only its on-screen display is masked.
    OutlinedTextField(value = smtpConfig.value.password,
        onValueChange = { smtpConfig.value = smtpConfig.value.copy(password = it) },
        label = { Text(stringResource(R.string.settings_password_label)) },
        modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(12.dp),
        visualTransformation = if (showSmtpPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
        leadingIcon = { Icon(Icons.Default.Lock, null, tint = MaterialTheme.colorScheme.outline) },
        trailingIcon = {
            IconButton(onClick = { showSmtpPassword.value = !showSmtpPassword.value }) {
                // The icon shows the action a tap will take: while the password is visible it
                // shows the visibility-off image.
                Icon(painterResource(if (showSmtpPassword.value) R.drawable.ic_visibility_off
                     else R.drawable.ic_visibility), null,
                    tint = MaterialTheme.colorScheme.outline)
            }
        })
    OutlinedTextField(value = smtpConfig.value.fromName,
        onValueChange = { smtpConfig.value = smtpConfig.value.copy(fromName = it) },
        label = { Text(stringResource(R.string.settings_from_name_label)) }, placeholder = { Text(stringResource(R.string.settings_from_name_placeholder)) },
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true)

    HorizontalDivider()
    Text(stringResource(R.string.settings_email_appearance), style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.outline)
    OutlinedTextField(value = smtpConfig.value.headerImageUrl,
        onValueChange = { smtpConfig.value = smtpConfig.value.copy(headerImageUrl = it) },
        label = { Text(stringResource(R.string.settings_header_image_url)) },
        placeholder = { Text(stringResource(R.string.settings_header_image_placeholder)) },
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true)
    // Not single-line, so newlines are allowed; up to three lines show inside the fixed 80 dp
    // height.
    OutlinedTextField(value = smtpConfig.value.signature,
        onValueChange = { smtpConfig.value = smtpConfig.value.copy(signature = it) },
        label = { Text(stringResource(R.string.settings_signature)) },
        placeholder = { Text(stringResource(R.string.settings_signature_placeholder)) },
        modifier = Modifier.fillMaxWidth().height(80.dp), shape = RoundedCornerShape(12.dp), maxLines = 3)

    // The banner appears only once a result exists; null means neither button has reported yet.
    // True gives a light green background and false a light red one.
    smtpTestResult.value?.let { ok ->
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp),
            color = Color(if (ok) 0xFFE8F5E9 else 0xFFFFEBEE)) {
            // Text is forced to black so it stays readable on both light backgrounds whatever the
            // theme colours are.
            Text(if (ok) stringResource(R.string.settings_smtp_test_success)
                 else stringResource(R.string.settings_smtp_test_failed),
                modifier = Modifier.padding(12.dp),
                color = Color.Black,
                style = MaterialTheme.typography.bodySmall)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        OutlinedButton(
            onClick = {
                scope.launch {
                    // smtpTesting is set before the IO switch so the button is disabled and the
                    // spinner shows at once, which blocks a second overlapping test.
                    smtpTesting.value = true
                    // smtpConfig.value is read when the IO block starts, so the test uses whatever
                    // the fields hold at that moment.
                    smtpTestResult.value = withContext(Dispatchers.IO) { EmailSender.testConnection(smtpConfig.value) }
                    smtpTesting.value = false
                }
            },
            modifier = Modifier.weight(1f), enabled = !smtpTesting.value,
            shape = RoundedCornerShape(12.dp)
        ) {
            // While testing, the spinner replaces the label, so the button keeps its size but has
            // no text.
            if (smtpTesting.value) CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            else Text(stringResource(R.string.settings_test))
        }
        // Sends a test email to the SMTP account's own address; the banner above shows the result.
        Button(
            onClick = {
                scope.launch {
                    // One snapshot feeds the recipient, sender name and HTML, so all three come
                    // from the same config even if the user edits fields during the send.
                    val cfg = smtpConfig.value
                    smtpTestResult.value = withContext(Dispatchers.IO) {
                        // runCatching turns any exception from building or sending into false, and
                        // a normal return into true. Unlike the test button, this path never sets
                        // smtpTesting, so the button stays enabled and shows no spinner while
                        // sending.
                        runCatching { EmailSender.send(cfg, cfg.username, cfg.fromName, context.getString(R.string.settings_smtp_test_ok),
                            EmailSender.buildHtml(EmailTemplate(bodyText = context.getString(R.string.settings_smtp_test_success)), cfg)) }.isSuccess
                    }
                }
            },
            modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp)
        ) { Text(stringResource(R.string.settings_send_email)) }
    }
}
