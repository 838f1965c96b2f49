/*
 * Renders the expanded body of the sheet: an editable box bound to the AI message, then a row of
 * send actions. The email and SMS buttons only set shared flags. confirmEmail picks the channel
 * and showConfirm opens a confirmation, so whoever observes those flags does the sending. The
 * finalize button logs the current message as a note, notifies the caller, then closes the hosting
 * activity.
 */
package com.example.mysmsassistant.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Trabalho

/**
 * All state is owned by the caller, so writes to mensagemAi, confirmEmail and showConfirm are seen
 * by the rest of the sheet.
 */
internal class AiTrabalhoSheetVisibleContent(private val mensagemAi: MutableState<String>, private val trabalho: Trabalho, private val confirmEmail: MutableState<Boolean>, private val showConfirm: MutableState<Boolean>, private val db: DatabaseHelper, private val onNoteAdded: () -> Unit, private val context: Context) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
                val trabalho = trabalho
                val db = db
                val mensagemAi = mensagemAi
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Spacer(modifier = Modifier.height(10.dp))
                    HorizontalDivider()
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(R.string.od_generated_message), color = Color(0xFF6C63FF), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(6.dp))
                    // Each edit writes straight back into mensagemAi, so the text later logged or
                    // sent is whatever the user last typed here.
                    OutlinedTextField(
                        value = mensagemAi.value,
                        onValueChange = { mensagemAi.value = it },
                        modifier = Modifier.fillMaxWidth().height(150.dp),
                        shape = RoundedCornerShape(8.dp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    Text(stringResource(R.string.od_send_via), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Spacer(modifier = Modifier.height(6.dp))

                    // Each visible button takes weight 1, so two or three buttons split the row
                    // width equally, depending on which contact fields are filled.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The email option appears only when the client email has non-whitespace
                        // content. It sets confirmEmail to true before raising showConfirm, so the
                        // confirmation step uses email.
                        if (trabalho.clienteEmail.isNotBlank()) {
                            Button(
                                modifier = Modifier.weight(1f),
                                onClick = { confirmEmail.value = true; showConfirm.value = true },
                            ) { Text(stringResource(R.string.od_send_email_content_desc), maxLines = 1) }
                        }

                        // The SMS option appears only with a non-blank phone. It sets confirmEmail
                        // to false before raising showConfirm, so the same confirmation flow picks
                        // SMS.
                        if (trabalho.clientePhone.isNotBlank()) {
                            OutlinedButton(
                                modifier = Modifier.weight(1f),
                                onClick = { confirmEmail.value = false; showConfirm.value = true },
                            ) { Text(stringResource(R.string.od_edit_sms), maxLines = 1) }
                        }
                        // Finalize is always shown. The note stores the message text as it is at
                        // click time, then onNoteAdded runs, then the activity finishes. If the
                        // context is not an Activity, the as? cast yields null and nothing closes.
                        OutlinedButton(
                            modifier = Modifier.weight(1f),
                            onClick = {
                                db.addAppNote("trabalho", trabalho.id.toString(), "AI", "Mensagem enviada para o cliente: ${mensagemAi.value}")
                                onNoteAdded()

                                (context as? Activity)?.finish()
                            }
                        ) {
                            Text(stringResource(R.string.od_finalize), maxLines = 1)
                        }
                    }
                }
            }
}
