package com.example.mysmsassistant.ui.screens

import kotlin.Pair
import kotlin.comparisons.compareValues

// Orders map entries by the count held in the first element of their pair, highest first
internal val dashboardCountDescComparator3: Comparator<Map.Entry<*, Pair<Int, *>>> =
    Comparator { first, second -> compareValues(second.value.first, first.value.first) }
