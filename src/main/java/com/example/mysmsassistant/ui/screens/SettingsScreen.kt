/*
 * Builds the settings screen from state holders created here and passed into section composables
 * and click-handler factories. The licence key, email and expiry start from LicenseManager's saved
 * values, the SMTP config from EmailConfigStore and the AI key from the app_prefs preferences.
 * SMTP edits and database changes take effect only through their buttons. Backup and restore copy
 * the active database file through the system document pickers. The small functions at the end
 * only read or set a holder's value, or give the licence buttons their labels and actions.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.LicenseManager
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseSelector
import com.example.mysmsassistant.email.EmailConfigStore
import kotlinx.coroutines.CoroutineScope

/**
 * Settings: licence, trial and purchase, SMTP, AI key, backup and restore, databases. onBackPressed is not called here: the top bar's
 * arrow goes through SettingsNavIcon, and the system back goes through the back stack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController, onBackPressed: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }

    // Read once when the screen enters composition; later changes show only through these holders,
    // which the licence actions receive.
    val licenseKey = remember { mutableStateOf(LicenseManager.getSavedLicenseKey(context)) }
    val email = remember { mutableStateOf(LicenseManager.getSavedLicenseEmail(context)) }
    val expiresAt = remember { mutableStateOf(LicenseManager.getSavedExpiresAt(context)) }
    // Inputs of the licence form, kept apart from the saved key and email above.
    val inputKey = remember { mutableStateOf("") }
    val inputEmail = remember { mutableStateOf("") }
    val showKey = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val trialName = remember { mutableStateOf("") }
    val trialEmail = remember { mutableStateOf("") }
    val trialCompany = remember { mutableStateOf("") }

    val smtpConfig = remember { mutableStateOf(EmailConfigStore.load(context)) }
    val showSmtpPassword = remember { mutableStateOf(false) }
    val smtpTestResult = remember { mutableStateOf<Boolean?>(null) }
    val smtpTesting = remember { mutableStateOf(false) }

    // A missing key, or a stored null, becomes the empty string.
    val anthropicKey = remember { mutableStateOf(prefs.getString("anthropic_api_key", "") ?: "") }
    val aiKeySaved = remember { mutableStateOf(false) }
    val showAnthropicKey = remember { mutableStateOf(false) }

    val backupName = remember { mutableStateOf("backup") }
    // Backup: the user picks where to create the file. A cancelled picker gives a null uri, and
    // then nothing is copied.
    val saveBackupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) copyDatabase(context, uri, restore = false)
    }
    // Restore: the picked document overwrites the active database file. Cancelling here likewise
    // does nothing.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) copyDatabase(context, uri, restore = true)
    }

    // Snapshot of the database list and the active name; only the select and create handlers below
    // update them.
    val dbList = remember { mutableStateOf(DatabaseSelector.listDatabases(context)) }
    val activeDb = remember { mutableStateOf(DatabaseSelector.getActiveDbName(context)) }
    val newDbName = remember { mutableStateOf("") }

    // Recomputed on each recomposition. A blank saved key means no licence, which shows the trial
    // form and changes the section title and the nav icon.
    val hasLicense = licenseKey.value.isNotBlank()
    // The purchase page opens in the app's web view; the URL goes encoded, as one path segment.
    val uriHandler = remember(navController) {
        object : UriHandler {
            /**
             * Uri.encode escapes the slashes and colon, so the whole address stays a single route
             * segment after webview_screen/.
             */
            override fun openUri(uri: String) = navController.navigate("webview_screen/" + Uri.encode(uri))
        }
    }

    // The nav icon depends on hasLicense, so it changes when the key becomes blank or non-blank.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.settings_title)) },
            navigationIcon = { SettingsNavIcon(hasLicense, navController) }
        )
    }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsTitle(if (hasLicense) R.string.settings_license_active else R.string.settings_no_license)
            // SettingsSectionContent returns a ColumnScope lambda, called with this Column's scope
            // so that its items join the same scrolling list.
            SettingsSectionContent(
                hasLicense, inputEmail, trialEmail, inputKey, showKey, licenseKey, email, expiresAt,
                isLoading, scope, context, navController
            )(this)

            SettingsTitle(R.string.settings_trial_and_purchase)
            if (!hasLicense) {
                Text(stringResource(R.string.settings_trial_description), style = MaterialTheme.typography.bodySmall)
                // Each trial field gets a handler built around its own holder.
                SettingsField(trialName.value, TrialNameChanged(trialName), R.string.settings_full_name)
                SettingsField(trialEmail.value, trialEmailChanged(trialEmail), R.string.settings_email)
                SettingsField(trialCompany.value, trialCompanyChanged(trialCompany), R.string.settings_company_optional)
                // Disabled while isLoading is true, so a tap cannot start another request while
                // one is marked as running.
                Button(
                    onClick = trialButtonClick(
                        context, scope, trialEmail, trialName, isLoading, navController, trialCompany,
                        licenseKey, email, expiresAt, inputEmail
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading.value,
                    shape = RoundedCornerShape(12.dp)
                ) { Text(stringResource(R.string.settings_start_trial)) }
            }
            // Shown with or without a licence. The handler gets uriHandler, so the purchase page
            // opens through the web view route.
            OutlinedButton(
                onClick = buyButtonClick(context, uriHandler, trialEmail, inputEmail, email, trialName),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text(stringResource(R.string.settings_buy_annual)) }

            SettingsTitle(R.string.settings_email_smtp)
            SmtpSettingsContent(smtpConfig, showSmtpPassword, smtpTestResult, smtpTesting, scope, context)
            // Saves only on this tap. Edits in the SMTP fields stay in smtpConfig until then, and
            // are lost if the screen leaves composition first.
            Button(
                onClick = {
                    EmailConfigStore.save(context, smtpConfig.value)
                    Toast.makeText(context, context.getString(R.string.settings_configuration_saved), Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text(stringResource(R.string.settings_save_smtp)) }

            SettingsTitle(R.string.settings_ai_assistant_anthropic)
            AiKeySection(anthropicKey, aiKeySaved, showAnthropicKey, prefs, context)

            SettingsTitle(R.string.settings_backup_restore)
            Text(stringResource(R.string.settings_restore_warning), style = MaterialTheme.typography.bodySmall)
            BackupSection(backupName, saveBackupLauncher, restoreLauncher)

            SettingsTitle(R.string.database_label)
            // The chosen database becomes the active one, which every screen opens next.
            dbList.value.forEach { name ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Writes the choice to DatabaseSelector first, then updates the local holder
                    // that moves the radio mark.
                    RadioButton(selected = name == activeDb.value, onClick = {
                        DatabaseSelector.setActiveDbName(context, name)
                        activeDb.value = name
                    })
                    Text(name)
                }
            }
            SettingsField(newDbName.value, { newDbName.value = it }, R.string.database_name)
            OutlinedButton(
                onClick = {
                    // Same "db" fallback as the import screen's dialog; a new database is made active.
                    val display = newDbName.value.ifBlank { "db" }
                    if (DatabaseSelector.createNewDatabase(context, display)) {
                        // The saved name is the one buildDbFileName makes from the typed text, not
                        // the text itself, and that name becomes active and appears in the
                        // refreshed list. The name field is not cleared.
                        val real = DatabaseSelector.buildDbFileName(display)
                        DatabaseSelector.setActiveDbName(context, real)
                        activeDb.value = real
                        dbList.value = DatabaseSelector.listDatabases(context)
                        Toast.makeText(context, context.getString(R.string.toast_created_db, real), Toast.LENGTH_LONG).show()
                    } else {
                        // On failure only the error toast shows; the list and the active database
                        // stay as they were.
                        Toast.makeText(context, context.getString(R.string.toast_create_db_error), Toast.LENGTH_LONG).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text(stringResource(R.string.create_new_database)) }
        }
    }
}

/** Copies the active database out to the picked document or, to restore, the picked document over it. */
private fun copyDatabase(context: Context, uri: Uri, restore: Boolean) {
    // The file is looked up from the active name at call time, so backup and restore act on the
    // database selected when the picker returns.
    val file = DatabaseSelector.getDbFile(context, DatabaseSelector.getActiveDbName(context))
    // runCatching catches any failure, including a null stream from the resolver through !!, and
    // keeps only whether the copy succeeded.
    val ok = runCatching {
        if (restore) context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        else context.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
    }.isSuccess
    // A failure shows the backup error text in both directions; a success picks the restore or the
    // save message.
    val message = if (!ok) R.string.settings_backup_error else if (restore) R.string.toast_backup_restored else R.string.settings_backup_saved
    Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()
}

@Composable
private fun SettingsTitle(title: Int) {
    Text(stringResource(title), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
}

@Composable
private fun SettingsField(value: String, onValueChange: (String) -> Unit, label: Int) {
    // Single-line field: value and label are shown as given, and changes go only to onValueChange.
    OutlinedTextField(
        value = value, onValueChange = onValueChange, label = { Text(stringResource(label)) },
        modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(12.dp)
    )
}

// ===== Licence: details, labels and actions used by SettingsSectionContent =====

@Composable
internal fun LicenseDetails(
    showKey: MutableState<Boolean>,
    licenseKey: MutableState<String>,
    email: MutableState<String>,
    expiresAt: MutableState<String>
) {
    // The key is masked with one bullet per character, so a 12-character key shows 12 bullets
    // until showKey is true.
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.license_key) + ": " +
                    if (showKey.value) licenseKey.value else "•".repeat(licenseKey.value.length),
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = ToggleShowKey(showKey)) {
                Icon(if (showKey.value) Icons.Default.VisibilityOff else Icons.Default.Visibility, null)
            }
        }
        Text(email.value, style = MaterialTheme.typography.bodySmall)
        // The validity line appears only when an expiry is stored.
        if (expiresAt.value.isNotBlank()) {
            Text("${stringResource(R.string.valid_until)} ${expiresAt.value}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Fixed label and icon composables, each showing a single string resource or icon.
 */
@Composable internal fun FirstButtonLabel() = Text(stringResource(R.string.settings_revalidate))
@Composable internal fun SecondButtonLabel() = Text(stringResource(R.string.settings_remove))
@Composable internal fun SubmitButtonLabel() = Text(stringResource(R.string.settings_validate_license))
@Composable internal fun EmailLabel() = Text(stringResource(R.string.settings_email))
@Composable internal fun EmailPlaceholder() = Text(stringResource(R.string.settings_email_placeholder))
@Composable internal fun EmailLeadingIcon() = Icon(Icons.Default.Email, null)
@Composable internal fun KeyLabel() = Text(stringResource(R.string.license_key))
@Composable internal fun KeyPlaceholder() = Text(stringResource(R.string.settings_license_key_placeholder))
@Composable internal fun KeyLeadingIcon() = Icon(Icons.Default.Key, null)

/**
 * Each factory builds a new click-handler instance from its arguments, so every call returns a
 * fresh () -> Unit.
 */
internal fun firstLicenseAction(
    scope: CoroutineScope, isLoading: MutableState<Boolean>, context: Context,
    licenseKey: MutableState<String>, email: MutableState<String>, expiresAt: MutableState<String>
): () -> Unit = LicenseValidateClick(scope, isLoading, context, licenseKey, email, expiresAt)

internal fun secondLicenseAction(
    context: Context, licenseKey: MutableState<String>, email: MutableState<String>, expiresAt: MutableState<String>
): () -> Unit = LicenseRemoveClick(context, licenseKey, email, expiresAt)

internal fun submitLicenseAction(
    context: Context, scope: CoroutineScope, inputKey: MutableState<String>, inputEmail: MutableState<String>,
    isLoading: MutableState<Boolean>, navController: NavController, licenseKey: MutableState<String>,
    email: MutableState<String>, expiresAt: MutableState<String>
): () -> Unit = LicenseSubmitClick(context, scope, inputKey, inputEmail, isLoading, navController, licenseKey, email, expiresAt)

/**
 * Delegates to LicenseManager only; the screen's holders keep their values until a caller sets
 * them.
 */
internal fun removerLicenca(context: Context) = LicenseManager.clearLicense(context)

// ===== Reads and writes of the settings screen's state =====

internal fun readInputKey(state: MutableState<String>): String = state.value
/**
 * These helpers touch only the holder's value and persist nothing.
 */
internal fun readInputEmail(state: MutableState<String>): String = state.value
/**
 * Each of these properties returns the receiver's value, so they differ only by name and work on
 * any String holder.
 */
internal val MutableState<String>.getInputEmail: String get() = value
internal val MutableState<String>.getEmail: String get() = value
internal val MutableState<String>.getTrialEmail: String get() = value
internal val MutableState<String>.getTrialName: String get() = value
internal val MutableState<String>.getTrialCompany: String get() = value
/**
 * Setters assign the holder directly, which makes Compose recompose whatever reads it.
 */
internal fun setInputKey(state: MutableState<String>, value: String) { state.value = value }
internal fun setInputEmail(state: MutableState<String>, value: String) { state.value = value }
internal fun setLicenseKey(state: MutableState<String>, value: String) { state.value = value }
internal fun setEmail(state: MutableState<String>, value: String) { state.value = value }
internal fun setExpiresAt(state: MutableState<String>, value: String) { state.value = value }
internal fun setTrialEmail(state: MutableState<String>, value: String) { state.value = value }
internal fun setTrialCompany(state: MutableState<String>, value: String) { state.value = value }
internal fun setIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
