package com.example.mysmsassistant.ui.screens

// Items without an explicit key get none.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Returning null leaves the list to pick its default key.
     */
    override fun invoke(item: Any?): Any? = null
}
