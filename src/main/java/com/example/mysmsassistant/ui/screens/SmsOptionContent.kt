/*
 * Draws the inside of the SMS choice in a campaign-type picker: an icon, a title and a caption,
 * centred in a padded column. When the option is selected, the icon and the title take the theme's
 * primary colour instead of outline and onSurface. Because of this, the highlight follows
 * whichever colour scheme is active.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.mysmsassistant.R

/**
 * Because it is declared as a ColumnScope extension, it can only be called from inside a Column's
 * content block.
 */
@Composable
private fun ColumnScope.SmsOptionContent(
    smsSelected: Boolean
) {

    Column(
        modifier = Modifier
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Icon(
            imageVector = Icons.Default.Sms,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = if (smsSelected)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.outline
        )

        Spacer(Modifier.height(6.dp))

        Text(
            text = stringResource(R.string.sms_campaign),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (smsSelected)
                MaterialTheme.colorScheme.primary
            else
                MaterialTheme.colorScheme.onSurface
        )

        // The caption always uses the outline colour and is centred, so its wrapped lines stay
        // aligned under the title.
        Text(
            text = stringResource(R.string.cc_send_by_message),
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Center
        )
    }
}
