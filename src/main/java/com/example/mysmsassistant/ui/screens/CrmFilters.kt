/*
 * Chosen status ids and tags, both empty sets by default.
 */
package com.example.mysmsassistant.ui.screens

data class CrmFilters(
    val selectedStatusIds: Set<Long> = emptySet(),
    val selectedTags: Set<String> = emptySet()
)
