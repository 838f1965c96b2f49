package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lambdas of the email campaign screen that hold no state.
internal object ComposableSingletonsSendEmailCampaignScreenKt {
    // Bottom space after the send button.
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(32.dp)) }
}
