/*
 * Sorts donut slice entries by their count (the Pair's first value), largest first, and ignores
 * the colour string.
 */
package com.example.mysmsassistant.ui.screens

internal class DonutSliceComparator<T> : Comparator<Map.Entry<T, Pair<Int, String>>> {
    override fun compare(
        a: Map.Entry<T, Pair<Int, String>>,
        b: Map.Entry<T, Pair<Int, String>>
    ): Int = compareValues(b.value.first, a.value.first)
}
