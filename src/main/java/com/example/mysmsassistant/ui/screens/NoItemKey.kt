package com.example.mysmsassistant.ui.screens

// Default content type lambda for LazyRow items (no content type)
internal object NoItemKey : (Any?) -> Any? {
    /**
     * Ignores the item and always returns null, whatever it is.
     */
    override fun invoke(p1: Any?): Any? = null
}
