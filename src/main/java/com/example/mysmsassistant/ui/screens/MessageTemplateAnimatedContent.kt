/*
 * Builds the expanded body of a message template: a divider between two spacers, then a full-width
 * rounded surface in the theme's surfaceVariant color holding the template's message. As an
 * AnimatedVisibilityScope extension it can only be called inside an AnimatedVisibility content
 * block, though it uses nothing from that scope.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content revealed by AnimatedVisibility for a single template.
@Composable
internal fun AnimatedVisibilityScope.MessageTemplateAnimatedContent(template: MessageTemplate) {
    return Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The 10 dp gap above the divider and 8 dp below it set the revealed body apart from
        // whatever comes before it.
        Spacer(modifier = Modifier.height(height = 10.dp))

        HorizontalDivider()

        Spacer(modifier = Modifier.height(height = 8.dp))

        // fillMaxWidth makes the tinted background span the column's width even for a short
        // message.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(size = 8.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            MessageTemplateSurfaceContent(template = template)
        }
    }
}

// The whole message of the template, inside the tinted surface.
@Composable
internal fun MessageTemplateSurfaceContent(template: MessageTemplate) {
    // No maxLines is set, so a long message wraps onto as many lines as it needs, and the 10 dp
    // padding keeps the text off the rounded edges.
    Text(template.mensagem, Modifier.padding(10.dp), fontSize = 13.sp)
}
