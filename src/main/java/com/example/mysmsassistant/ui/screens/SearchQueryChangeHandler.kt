/*
 * A callback that writes each string it receives into the shared search query state unchanged,
 * with no trimming or filtering.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class SearchQueryChangeHandler(private val searchQuery: MutableState<String>) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(p1: String) {
        searchQuery.value = p1
    }
}
