/*
 * Draws the label of the button that offers to create the searched product: a small add icon, an 8
 * dp gap, then medium-weight text, both in the theme's primary colour. Content is an extension on
 * RowScope, so it can only be called where a RowScope receiver is in scope, such as a button's
 * content lambda, which lays the three children out side by side.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

@Suppress("KotlinConstantConditions")
private class CreateProductButtonContent(
    private val pesquisa: String
) {
    // content of the OutlinedButton that offers creating the searched product
    @Composable
    fun RowScope.Content() {
        // A null contentDescription leaves the icon unannounced by accessibility services, so the
        // text beside it carries the meaning.
        Icon(
            imageVector = Icons.Default.AddCircleOutline, contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary)
        Spacer(modifier = Modifier.width(8.dp))
        // The search text is passed as the format argument of the string resource, so the label
        // names the product the user typed.
        Text(
            text = stringResource(R.string.co_create_product_in_table, pesquisa),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Medium)
    }
}
