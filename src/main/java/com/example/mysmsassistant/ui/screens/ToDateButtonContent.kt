package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R
import java.time.LocalDate

// Conteúdo do botão da data final: mostra os últimos 8 caracteres da data ou o texto por omissão
internal fun ToDateButtonContent(logDateTo: MutableState<LocalDate?>): @Composable RowScope.() -> Unit = {
                        Icon(Icons.Default.CalendarToday, null, modifier = Modifier.size(13.dp)); Spacer(Modifier.width(4.dp))
                        Text(logDateTo.value?.let { it.toString().takeLast(8) } ?: stringResource(R.string.until), fontSize = 12.sp)
}
