/*
 * Provides two palettes of hex color strings and two composables for picking a color kept as a hex
 * string. ColorPickerField draws the current value as a swatch row, and tapping the row sets a
 * local flag that brings ColorPickerDialog into composition. The dialog edits its own uppercase
 * copy of the value, and both swatch taps and typed text write to that copy. The preview and the
 * error state are worked out again from the copy on each recomposition. The confirm button is the
 * only place that calls onSelect, which passes the copy to the field's onValueChange and closes
 * the dialog. LIGHT_PALETTE and DARK_PALETTE are getters that return the private lists.
 */
package com.example.mysmsassistant.ui.screens

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

// ══════════════════════════════════════════════════════════════════════════════════
// Glavne palete
// ══════════════════════════════════════════════════════════════════════════════════

// Tamnije, zasićene nijanse — zadana paleta
private val PALETTE_PRIMARY = listOf(
    "#1565C0", "#1976D2", "#0288D1", "#0097A7", "#00796B",
    "#2E7D32", "#388E3C", "#558B2F", "#F57F17", "#E65100",
    "#BF360C", "#B71C1C", "#880E4F", "#4A148C", "#311B92",
    "#1A237E", "#212121", "#424242", "#757575", "#9E9E9E",
)

// Svijetle pastelne boje — namijenjene za svijetli mod
private val PALETTE_LIGHT = listOf(
    "#E3F2FD", "#E1F5FE", "#E0F7FA", "#E0F2F1", "#E8F5E9",
    "#F9FBE7", "#FFFDE7", "#FFF8E1", "#FFF3E0", "#FBE9E7",
    "#FCE4EC", "#F3E5F5", "#EDE7F6", "#E8EAF6", "#F5F5F5",
    "#FAFAFA", "#FFFFFF", "#F0F0F0", "#EEEEEE", "#E0E0E0",
)

// Semantičke palete za brzi pristup ──────────────────────────────────────────────
// Za light temu
val LIGHT_PALETTE get() = PALETTE_LIGHT
// Za dark temu
val DARK_PALETTE get() = PALETTE_PRIMARY

// ══════════════════════════════════════════════════════════════════════════════════
// ColorPickerField — tap na red otvara ColorPickerDialog
// ══════════════════════════════════════════════════════════════════════════════════

@Composable
fun ColorPickerField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    // Koristi PALETTE_PRIMARY kao default
    palette: List<String> = PALETTE_PRIMARY,
) {
    // Stays true only while the dialog is shown. Confirm and dismiss both set it back to false,
    // which removes the dialog from composition.
    val open = remember { mutableStateOf(false) }
    // android.graphics.Color.parseColor throws on text it cannot read, so an empty or malformed
    // value still gets a chip instead of crashing the screen.
    val chipColor: Color = try {
        Color(AndroidColor.parseColor(value))
    } catch (_: Exception) {
        // The fallback has the same RGB as "#1565C0", the first entry of PALETTE_PRIMARY.
        Color(0xFF1565C0)
    }

    // The dialog is composed only while open, so its remembered hexInput is created fresh from the
    // current value on each opening.
    if (open.value) {
        // onSelect reports the value before closing. onDismiss closes without touching the value.
        ColorPickerDialog(
            label    = label,
            current  = value,
            palette  = palette,
            onSelect = { onValueChange(it); open.value = false },
            onDismiss= { open.value = false },
        )
    }

    // Tap row
    Row(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
            .clickable { open.value = true }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The circular chip shows chipColor, so an unreadable value appears in the fallback blue
        // while its raw text is shown beside it.
        Box(
            Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(chipColor)
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), CircleShape),
        )
        // The weight lets the text column take the space left between the chip and the edit icon.
        Column(Modifier.weight(1f)) {
            Text(label, fontSize = 11.sp, color = MaterialTheme.colorScheme.outline)
            // The stored value is shown uppercased even when the caller keeps it in lowercase.
            Text(value.uppercase(), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        Icon(Icons.Default.Edit, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.outline)
    }
}

// ══════════════════════════════════════════════════════════════════════════════════
// ColorPickerDialog
//
// HEX polje prikazuje grešku kroz M3 supportingText i isError
// ══════════════════════════════════════════════════════════════════════════════════

@Composable
fun ColorPickerDialog(
    label: String,
    current: String,
    palette: List<String>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // This copy is seeded once per dialog lifetime. Later changes to current do not reset it while
    // the dialog stays open.
    var hexInput by remember { mutableStateOf(current.uppercase()) }
    // The error flag starts false even if current cannot be parsed. In that case confirm is still
    // blocked because previewColor is null.
    var hexError by remember { mutableStateOf(false) }

    // The preview is null whenever hexInput does not parse, for example the partial input "#12".
    // The preview box, the leading icon and the confirm button all read this value.
    val previewColor: Color? = try {
        Color(AndroidColor.parseColor(hexInput))
    } catch (_: Exception) {
        null
    }

    // A back press or a tap outside the card goes to onDismiss, so the caller's value is left
    // unchanged.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape     = RoundedCornerShape(20.dp),
            elevation = CardDefaults.cardElevation(12.dp),
        ) {
            Column(
                Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(label, fontWeight = FontWeight.Bold, fontSize = 16.sp)

                // ── Live preview odabrane boje ────────────────────────────
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(previewColor ?: MaterialTheme.colorScheme.surfaceVariant)
                        .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The hex text is drawn over the preview only when there is a real color. The
                    // label color is chosen by luminance, so "#FFFFFF" (luminance 1) gets black
                    // text and "#212121" gets white text.
                    if (previewColor != null) {
                        Text(
                            hexInput,
                            color      = if (previewColor.luminance() > 0.4f) Color.Black else Color.White,
                            fontSize   = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                // ── Gotove palete — redovi po 5 ──────────────────────────
                Text(stringResource(com.example.mysmsassistant.R.string.cp_quick_colors), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)

                // Swatches are laid out five per row. The 20 built-in entries make 4 full rows,
                // and a custom list of 7 makes a row of 5 and a row of 2.
                palette.chunked(5).forEach { rowColors ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // If a palette entry does not parse, its swatch is drawn gray, but tapping
                        // it still copies its text into hexInput.
                        rowColors.forEach { hex ->
                            val c = try { Color(AndroidColor.parseColor(hex)) } catch (_: Exception) { Color.Gray }
                            // The match ignores case, so a lowercase palette entry still shows as
                            // selected against the uppercased input.
                            val selected = hexInput.equals(hex, ignoreCase = true)
                            // The weight and the 1:1 aspect ratio make every swatch a circle one
                            // fifth of the row wide. The selected swatch gets a 3dp onSurface
                            // ring.
                            Box(
                                Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .clip(CircleShape)
                                    .background(c)
                                    .border(
                                        if (selected) 3.dp else 0.dp,
                                        if (selected) MaterialTheme.colorScheme.onSurface else Color.Transparent,
                                        CircleShape,
                                    )
                                    .clickable { hexInput = hex.uppercase(); hexError = false },
                                contentAlignment = Alignment.Center,
                            ) {
                                // The check mark uses the same 0.4 luminance cutoff as the preview
                                // text, so it stays visible on both pale and dark swatches.
                                if (selected) Icon(
                                    Icons.Default.Check, null,
                                    Modifier.size(14.dp),
                                    tint = if (c.luminance() > 0.4f) Color.Black else Color.White,
                                )
                            }
                        }
                        // Fill empty slots in last row
                        repeat(5 - rowColors.size) { Spacer(Modifier.weight(1f)) }
                    }
                }

                // ── Ručni HEX unos ────────────────────────────────────────
                Text(stringResource(com.example.mysmsassistant.R.string.cp_manual_hex), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)

                // Each edit is uppercased and given a leading "#", then cut to 7 characters.
                // Typing "ff0000" gives "#FF0000", and pasting "#FF1565C0" gives "#FF1565".
                // Clearing the field leaves "#". The error flag is set only when a full
                // 7-character string fails to parse, such as "#GG0000". Shorter text shows no
                // error, but it also has no preview.
                OutlinedTextField(
                    value         = hexInput,
                    onValueChange = { raw ->
                        val v = raw.uppercase()
                        hexInput = if (!v.startsWith("#")) "#$v" else v
                        if (hexInput.length > 7) hexInput = hexInput.take(7)
                        hexError = try { AndroidColor.parseColor(hexInput); false }
                            catch (_: Exception) { hexInput.length == 7 }
                    },
                    modifier      = Modifier.fillMaxWidth(),
                    label         = {
                        Text(stringResource(com.example.mysmsassistant.R.string.cp_hex_label))
                    },
                    leadingIcon   = {
                        Box(
                            Modifier.size(20.dp).clip(CircleShape)
                                .background(previewColor ?: Color.Gray)
                        )
                    },
                    // Greška se prikazuje ispod polja samo kad format nije validan
                    supportingText = if (hexError) {
                        {
                            // The supporting slot gets a lambda only while hexError is true.
                            // Otherwise null is passed and no message is shown under the field.
                            Text(
                                stringResource(com.example.mysmsassistant.R.string.cp_invalid_hex),
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    } else null,
                    // isError koji M3 automatski oboji border i label crvenom
                    isError       = hexError,
                    singleLine    = true,
                    shape         = RoundedCornerShape(10.dp),
                )

                // The two buttons share the row equally because each has weight 1.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Cancel follows the same path as dismissing the dialog, so nothing is
                    // reported to the caller.
                    OutlinedButton(onDismiss, Modifier.weight(1f), shape = RoundedCornerShape(10.dp)) { Text(stringResource(com.example.mysmsassistant.R.string.cp_cancel)) }
                    // The enabled state and the onClick guard check the same condition. onSelect
                    // only ever receives text that parsed, uppercased and starting with "#".
                    Button(
                        onClick  = { if (previewColor != null && !hexError) onSelect(hexInput) },
                        modifier = Modifier.weight(1f),
                        enabled  = previewColor != null && !hexError,
                        shape    = RoundedCornerShape(10.dp),
                    ) { Text(stringResource(com.example.mysmsassistant.R.string.cp_confirm)) }
                }
            }
        }
    }
}
