/*
 * Draws the subject input of a lazy-list item: a small caption, a single-line outlined text field
 * tied to the shared subject state, and a hint line below it. Each keystroke writes the new text
 * back into the same MutableState the field reads from. Other code holding that state therefore
 * sees the subject as it is typed.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

// Conteúdo do item da lista: campo do assunto do e-mail.

internal class SubjectFieldContent(private val assunto: MutableState<String>) {
@Composable
	fun LazyItemScope.Content() {
                        // The caption uses the same string resource as the field placeholder, so
                        // both show the same text.
                        Text(stringResource(R.string.write_subject), color = MaterialTheme.colorScheme.outline, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(6.dp))
                        // The field is controlled, so it shows only what assunto holds. If the
                        // change callback did not write the value back, typed characters would not
                        // appear.
                        OutlinedTextField(
                            assunto.value,
                            { assunto.value = it },
                            Modifier.fillMaxWidth(),
                            placeholder = { Text(stringResource(R.string.write_subject)) },
                            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        // Smaller 10sp hint text sits 3dp below the field.
                        Text(stringResource(R.string.subject_placeholders), Modifier.padding(top = 3.dp), color = MaterialTheme.colorScheme.outline, fontSize = 10.sp)
	}
}
