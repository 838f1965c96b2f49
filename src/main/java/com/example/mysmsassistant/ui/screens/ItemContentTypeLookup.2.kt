package com.example.mysmsassistant.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that position.
internal class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: Array<Any?>,
) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * The index must be within the items array; the item found there is passed to the supplied
     * function.
     */
    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
