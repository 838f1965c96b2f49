/*
 * Animates a lazy list back to its first item and can be called only from a coroutine.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollListToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
