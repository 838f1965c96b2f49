/*
 * Draws a full-width row with two outlined buttons: a wider one that opens import_screen and shows
 * the caller's importCsv text, and a narrower one that opens settings_screen. Both buttons share
 * the row width through weights rather than fixed sizes.
 */
package com.example.mysmsassistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

/**
 * Like AgendaAndHistorySection, this can only be called inside a lazy list item.
 */
@Composable
fun LazyItemScope.ImportAndSettingsRow(
    navController: NavHostController,
    importCsv: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The weight split is 1f to 0.55f. For example, a 360.dp row leaves 320.dp after 32.dp of
        // padding and the 8.dp gap, so this button gets 320 / 1.55 ≈ 206.dp and settings gets
        // about 114.dp.
        OutlinedButton(
            onClick  = { navController.navigate("import_screen") },
            modifier = Modifier.weight(1f),
            shape    = RoundedCornerShape(10.dp)
        ) {
            // A null content description makes accessibility services skip the icon and read only
            // the text label.
            Icon(
                Icons.Default.UploadFile,
                null,
                modifier = Modifier.size(15.dp)
            )
            Spacer(Modifier.width(5.dp))
            Text(
                text     = importCsv,
                fontSize = 12.sp
            )
        }
        // Zero content padding removes the button's default inner padding, so its content fits in
        // the narrower 0.55f share.
        OutlinedButton(
            onClick  = { navController.navigate("settings_screen") },
            modifier = Modifier.weight(0.55f),
            shape    = RoundedCornerShape(10.dp),
            contentPadding = PaddingValues(0.dp),
            content = `lambda-3`
        )
    }
}
