/*
 * Draws one lazy-list row with three stat pills: sent, failed and pending. The sent and failed
 * numbers come straight from shared counter states. The pending number is counted again from the
 * recipient list on every recomposition. All three are read from MutableState inside the
 * composable, so any change made through those same state objects redraws the row.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

// Conteúdo do item da lista: contadores de enviados, com falha e pendentes.

internal class StatsRowContent(private val sentCount: MutableState<Int>, private val failedCount: MutableState<Int>, private val recipients: MutableState<List<EmailRecipient>>) {
@Composable
	fun LazyItemScope.Content() {
                        // Top alignment keeps the pills lined up at their top edges if their
                        // labels wrap to different heights.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // With weight 1f on each pill, the three share the row width equally
                            // after the two 8dp gaps.
                            EmailStatPill(
                                Modifier.weight(1f),
                                sentCount.value.toString(),
                                stringResource(R.string.email_sent_plural),
                                Color(0xFF43A047)
                            )
                            EmailStatPill(
                                Modifier.weight(1f),
                                failedCount.value.toString(),
                                stringResource(R.string.email_failed_plural),
                                Color(0xFFE53935)
                            )
                            // Recipients in both PENDING and SENDING states count here, so a
                            // message still being sent shows as pending. For example, the states
                            // SENT, SENDING, PENDING and FAILED give a count of 2.
                            EmailStatPill(
                                Modifier.weight(1f),
                                recipients.value.count { it.state == SendState.PENDING || it.state == SendState.SENDING }.toString(),
                                stringResource(R.string.pending),
                                Color(0xFFFB8C00)
                            )
                        }
	}
}
