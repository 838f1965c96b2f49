package com.example.mysmsassistant.ui.screens

// Default content type for list items: none.
internal object NoContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
