/*
 * A key function that returns null for every item, whatever its value.
 */
package com.example.mysmsassistant.ui.screens

object MessageTemplatesItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
