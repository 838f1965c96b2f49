/*
 * Key function that returns null for every item, so no explicit key is supplied.
 */
package com.example.mysmsassistant.ui.screens

object DefaultItemKey : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return null
    }
}
