/*
 * Builds the status filter row for a lazy list: one header item followed by one FilterChip per
 * status in allStatuses. The same selectedStatus state feeds the header, decides which chip shows
 * as selected and is passed to each chip's click handler, so all chips share one selection.
 */
package com.example.mysmsassistant.ui.screens

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.models.ContactStatus

internal class ChipRowContent(
    private val selectedStatus: MutableState<Long?>,
    private val allStatuses: MutableState<List<ContactStatus>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item { ChipRowHeader(selectedStatus) }
        val statusList = allStatuses.value
        val n = statusList.size
        // The list is read once here, so the item lambdas index into this snapshot and n always
        // matches its size; with key = null, items are identified by position.
        lazyListScope.items(count = n, key = null, contentType = { null }) { index ->
            val status = statusList[index]
            // Fall back to the theme's primary color when the stored color string can't be parsed
            val chipColor = try { Color(AndroidColor.parseColor(status.color)) } catch (e: Exception) { MaterialTheme.colorScheme.primary }
            val isSelected = selectedStatus.value == status.id
            // Keyed on both selectedStatus and status, so the handler is rebuilt only when either
            // of them changes.
            val onClick = remember(selectedStatus, status) { StatusSelectAction(status, selectedStatus) }
            FilterChip(
                selected = isSelected,
                onClick = onClick,
                label = { StatusLabel(status) },
                leadingIcon = { Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(chipColor)) }
            )
        }
    }
}
