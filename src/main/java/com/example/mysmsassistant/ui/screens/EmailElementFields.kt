/*
 * Shows the edit fields for one email element, picked by element.id, and writes every edit
 * straight into the MutableState holders the caller passes in. Each field reads its holder's value
 * and replaces it in onValueChange, so the text lives with the caller rather than in this
 * composable. Only the branch that matches element.id is composed. Holders for other element types
 * are passed through untouched. The function is an extension on AnimatedVisibilityScope, so it can
 * only be called inside an AnimatedVisibility content lambda, though its body uses no member of
 * that scope.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

// Content of the AnimatedVisibility block that shows the editable fields of the selected email element.
@Composable
internal fun AnimatedVisibilityScope.EmailElementFields(
    element: EmailElementDef,
    heroImageUrl: MutableState<String>,
    heroImageAlt: MutableState<String>,
    bulletPoints: MutableState<String>,
    highlightText: MutableState<String>,
    highlightBg: MutableState<String>,
    ctaText: MutableState<String>,
    ctaUrl: MutableState<String>,
    ctaStyle: MutableState<String>,
    secondaryText: MutableState<String>,
    dividerText: MutableState<String>,
    footerLinks: MutableState<String>,
) {
    // The top padding sets the fields apart from whatever sits above this block, and spacedBy puts
    // an 8dp gap between every child, the divider and spacer included.
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider()
        // Because spacedBy also applies around this spacer, the gap from the divider to the first
        // field is 8 + 4 + 8 = 20dp.
        Spacer(Modifier.height(4.dp))
        // Ids are matched as exact, case-sensitive strings and there is no else branch, so an
        // unknown id shows only the divider and spacer.
        when (element.id) {
            "hero_image" -> {
                // The text is not checked here, so any input, including an empty string or one
                // that is not a URL, is stored in heroImageUrl as typed.
                OutlinedTextField(
                    value = heroImageUrl.value,
                    onValueChange = { heroImageUrl.value = it },
                    label = { Text("Image URL") },
                    placeholder = { Text("https://…") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The label marks this as optional, and an empty value is kept as an empty string
                // in heroImageAlt.
                OutlinedTextField(
                    value = heroImageAlt.value,
                    onValueChange = { heroImageAlt.value = it },
                    label = { Text("Alt text (optional)") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            "bullets" -> {
                // The whole multi-line text, line breaks included, is kept as one string in
                // bulletPoints. The heightIn minimum keeps the field at least 100dp tall even when
                // it is empty.
                VoiceTextField(
                    value = bulletPoints.value,
                    onValueChange = { bulletPoints.value = it },
                    label = stringResource(R.string.et_bullets_one_per_line),
                    placeholder = stringResource(R.string.et_bullets_placeholder),
                    minLines = 3,
                    maxLines = 8,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 100.dp),
                )
            }
            "highlight" -> {
                // Between 2 and 4 visible lines, with an 80dp minimum height, and the text is
                // stored unchanged in highlightText.
                VoiceTextField(
                    value = highlightText.value,
                    onValueChange = { highlightText.value = it },
                    label = stringResource(R.string.et_highlight_text),
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 80.dp),
                )
                // The colour is held as a string in highlightBg, and LIGHT_PALETTE is the only
                // palette passed. Nothing here checks the string's format.
                ColorPickerField(
                    label = stringResource(R.string.et_box_bg_color),
                    value = highlightBg.value,
                    onValueChange = { highlightBg.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    palette = LIGHT_PALETTE,
                )
            }
            "cta" -> {
                OutlinedTextField(
                    value = ctaText.value,
                    onValueChange = { ctaText.value = it },
                    label = { Text("Button text") },
                    placeholder = { Text("e.g. View Itinerary") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Labelled optional, so a blank URL is kept as an empty string in ctaUrl.
                OutlinedTextField(
                    value = ctaUrl.value,
                    onValueChange = { ctaUrl.value = it },
                    label = { Text("URL (optional)") },
                    placeholder = { Text("https://…") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth(),
                )
                // This small outline-coloured caption labels the chip row below it.
                Text(
                    stringResource(R.string.et_button_style),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.outline,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pair holds the key stored in ctaStyle and its localized label, so only
                    // the key is saved, never the translated text. If ctaStyle holds any other
                    // value, neither chip shows as selected until one is clicked. Clicking the
                    // chip that is already selected just writes the same key again, so the style
                    // can be switched but not cleared.
                    listOf(
                        "filled" to stringResource(R.string.et_filled),
                        "outline" to stringResource(R.string.et_outline),
                    ).forEach { (value, label) ->
                        FilterChip(
                            selected = ctaStyle.value == value,
                            onClick = { ctaStyle.value = value },
                            label = { Text(label) },
                            leadingIcon = if (ctaStyle.value == value) {
                                { Icon(Icons.Default.Check, null, Modifier.size(16.dp)) }
                            } else {
                                // Only the selected chip gets the check mark, and the icon has a
                                // null content description.
                                null
                            },
                        )
                    }
                }
            }
            "secondary" -> {
                // The secondary text is kept as one multi-line string with no transformation,
                // showing 2 to 5 lines with a minimum height of 80dp.
                VoiceTextField(
                    value = secondaryText.value,
                    onValueChange = { secondaryText.value = it },
                    label = stringResource(R.string.secondary_text),
                    placeholder = stringResource(R.string.et_secondary_placeholder),
                    minLines = 2,
                    maxLines = 5,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 80.dp),
                )
            }
            "divider" -> {
                // Labelled optional, so leaving it blank stores an empty string in dividerText.
                OutlinedTextField(
                    value = dividerText.value,
                    onValueChange = { dividerText.value = it },
                    label = { Text("Label (optional)") },
                    placeholder = { Text("e.g. — or leave blank") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            "footer_links" -> {
                // All footer links are kept as one multi-line string in footerLinks, and nothing
                // here parses or checks them.
                VoiceTextField(
                    value = footerLinks.value,
                    onValueChange = { footerLinks.value = it },
                    label = stringResource(R.string.et_links_label),
                    placeholder = stringResource(R.string.et_links_placeholder),
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 80.dp),
                )
            }
        }
    }
}
