package com.example.mysmsassistant.ui.screens

import kotlin.comparisons.compareValues

// Orders map entries by their count, highest first
internal val dashboardCountDescComparator2: Comparator<Map.Entry<*, Int>> =
    Comparator { first, second -> compareValues(second.value, first.value) }
