/*
 * Key function that returns null for any item it is given.
 */
package com.example.mysmsassistant.ui.screens

internal object NullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
