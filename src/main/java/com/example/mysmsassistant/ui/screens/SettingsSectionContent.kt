/*
 * Chooses between two layouts for the license area of the settings screen, based on the hasLicense
 * flag fixed at construction. With a license, it shows the stored details and two action buttons.
 * Without one, it shows e-mail and key fields and a submit button. Each click handler comes from a
 * factory function that is passed the same holders this class reads, so the state lives in one
 * place. isLoading is read in both branches: while it is true, the buttons are swapped for a
 * spinner, so they cannot be clicked.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mysmsassistant.R
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the license part of the settings column; callers invoke an instance with the column's
 * ColumnScope. All state is hoisted: this class only
 * reads and writes the MutableState holders it is given.
 */
internal class SettingsSectionContent(
    private val hasLicense: Boolean,
    private val inputEmail: MutableState<String>,
    private val trialEmail: MutableState<String>,
    private val inputKey: MutableState<String>,
    private val showKey: MutableState<Boolean>,
    private val licenseKey: MutableState<String>,
    private val email: MutableState<String>,
    private val expiresAt: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val navController: NavController
) {

    /**
     * Declared as operator invoke so an instance can be called like a composable function inside a
     * column; with(columnScope) makes that scope the receiver for the whole body.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
        // hasLicense is a plain Boolean rather than state, so the layout switches branches only
        // when a new instance is built with a different value.
        if (hasLicense) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                // LicenseDetails is handed the showKey holder itself rather than its value, along
                // with the three holders for the stored license fields.
                LicenseDetails(
                    showKey = showKey,
                    licenseKey = licenseKey,
                    email = email,
                    expiresAt = expiresAt
                )
            }
            // Reading isLoading.value during composition subscribes this block to it, so any
            // change to the holder swaps the buttons and the spinner on the next recomposition.
            if (isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(26.dp))
                }
            } else {
                // Both buttons use Modifier.weight(1f), so they split the row width evenly after
                // the 8 dp gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // firstLicenseAction runs during composition and returns the lambda used as
                    // onClick. Of the two licensed-branch factories, only this one is passed scope
                    // and isLoading.
                    OutlinedButton(
                        onClick = firstLicenseAction(
                            scope = scope,
                            isLoading = isLoading,
                            context = context,
                            licenseKey = licenseKey,
                            email = email,
                            expiresAt = expiresAt
                        ),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        FirstButtonLabel()
                    }
                    // The error content colour sets this button apart from the first. Its factory
                    // is not passed scope or isLoading.
                    OutlinedButton(
                        onClick = secondLicenseAction(
                            context = context,
                            licenseKey = licenseKey,
                            email = email,
                            expiresAt = expiresAt
                        ),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.error
                        ),
                    ) {
                        SecondButtonLabel()
                    }
                }
            }
        } else {
            Text(
                stringResource(R.string.enter_license_key_prompt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )
            // remember, keyed on both holders, keeps one EmailChangeHandler across recompositions
            // and builds a new one only if either holder instance changes. The handler is given
            // trialEmail as well as inputEmail.
            OutlinedTextField(
                value = inputEmail.value,
                onValueChange = remember(inputEmail, trialEmail) { EmailChangeHandler(inputEmail, trialEmail) },
                modifier = Modifier.fillMaxWidth(),
                label = { EmailLabel() },
                placeholder = { EmailPlaceholder() },
                leadingIcon = { EmailLeadingIcon() },
                trailingIcon = { EmailClearIcon(inputEmail) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // The key field writes each edit straight into inputKey with no filtering. remember
            // keeps the same lambda unless the holder itself changes.
            OutlinedTextField(
                value = inputKey.value,
                onValueChange = remember(inputKey) { { newKey: String -> inputKey.value = newKey } },
                modifier = Modifier.fillMaxWidth(),
                label = { KeyLabel() },
                placeholder = { KeyPlaceholder() },
                leadingIcon = { KeyLeadingIcon() },
                trailingIcon = { KeyClearIcon(inputKey) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // This is the same spinner swap as in the licensed branch, here guarding the submit
            // button.
            if (isLoading.value) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(26.dp))
                }
            } else {
                // submitLicenseAction is the only factory passed navController and the two input
                // holders, together with the holders for the stored license fields.
                Button(
                    onClick = submitLicenseAction(
                        context = context,
                        scope = scope,
                        inputKey = inputKey,
                        inputEmail = inputEmail,
                        isLoading = isLoading,
                        navController = navController,
                        licenseKey = licenseKey,
                        email = email,
                        expiresAt = expiresAt
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    // Submitting needs both a key and an e-mail address
                    enabled = !inputKey.value.isBlank() && !inputEmail.value.isBlank(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    SubmitButtonLabel()
                }
            }
        }
    }

}
