/*
 * Draws the inside of the email choice in a campaign-type picker: an icon, a title and a short
 * caption, stacked and centred in a padded column. The one selected flag switches the icon and the
 * title from the theme's neutral colours to a fixed indigo. The caption stays in the outline
 * colour whether or not the option is selected.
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
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
private fun ColumnScope.EmailOptionContent(
    emailSelected: Boolean
) {

    Column(
        modifier = Modifier
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = if (emailSelected)
                Color(0xFF3949AB)
            else
                MaterialTheme.colorScheme.outline
        )

        Spacer(Modifier.height(6.dp))

        Text(
            text = stringResource(R.string.email_campaign),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (emailSelected)
                Color(0xFF3949AB)
            else
                MaterialTheme.colorScheme.onSurface
        )

        // The caption is centred so that its wrapped lines stay aligned under the title.
        Text(
            text = stringResource(R.string.cc_send_by_email),
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Center
        )
    }
}
