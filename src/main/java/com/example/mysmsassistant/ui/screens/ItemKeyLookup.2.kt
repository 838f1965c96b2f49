package com.example.mysmsassistant.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that position.
internal class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: Array<Any?>,
) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * The index must be within the items array, or the array access throws.
     */
    override fun invoke(p1: Int): Any? = key.invoke(items[p1])
}
