/*
 * Function object that flips the held expanded flag, reading it through getExpandedItems and
 * writing the negation through setExpandedItems.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleExpandedItemsAction(
    private val expandedItemsDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setExpandedItems(expandedItemsDelegate, !getExpandedItems(expandedItemsDelegate))
    }
}
