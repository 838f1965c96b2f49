/*
 * Renders one client log entry as a compact block: a small caption naming the changed field sits
 * above a row with the previous value in one tinted chip, an arrow, and the new value in a second
 * chip. Both values pass through the same blank check, so an emptied or newly filled field still
 * shows a visible placeholder instead of a collapsed chip.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper

// Shows one changed field of a client log entry as "old value -> new value".
@Composable
internal fun ClientLogEntryContent(
    entry: DatabaseHelper.ClientLogEntry,
) {
    // Fills the available width and keeps 4dp between the caption and the value row.
    Column(
        modifier             = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement  = Arrangement.spacedBy(4.dp)
    ) {
        // The field name is passed as a format argument to the field_label resource, and the
        // outline colour with 11sp type keeps the caption visually below the values.
        Text(
            stringResource(R.string.field_label, entry.fieldName),
            color      = MaterialTheme.colorScheme.outline,
            fontSize   = 11.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
        )
        // Vertical centring lines up the 12dp arrow with the padded chips on either side.
        Row(
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chip for the value before the change, using a rounded 6dp surface.
            Surface(
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                color = androidx.compose.ui.graphics.Color(0xFFFFEBEE)
            ) {
                // ifBlank treats empty and whitespace-only text alike, so both "" and "   " show
                // the vhs_empty_value placeholder.
                Text(
                    entry.oldValue.ifBlank { stringResource(R.string.vhs_empty_value) },
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color    = androidx.compose.ui.graphics.Color(0xFFB71C1C),
                    fontSize = 11.sp
                )
            }
            // The arrow has a null contentDescription, so accessibility services skip it as
            // decoration.
            Icon(
                Icons.Default.ArrowForward,
                null,
                Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.outline
            )
            // Uses the same shape and padding as the old-value chip, so the two chips match in
            // size.
            Surface(
                shape = androidx.compose.foundation.shape.RoundedCornerShape(6.dp),
                color = androidx.compose.ui.graphics.Color(0xFFE8F5E9)
            ) {
                // Uses the same blank fallback, so a field cleared to blank reads as the
                // placeholder on the right side.
                Text(
                    entry.newValue.ifBlank { stringResource(R.string.vhs_empty_value) },
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color    = androidx.compose.ui.graphics.Color(0xFF1B5E20),
                    fontSize = 11.sp
                )
            }
        }
    }
}
