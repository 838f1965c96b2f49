/*
 * A no-op string callback for slots that require a text handler.
 */
package com.example.mysmsassistant.ui.screens

private object EmptyStringCallback : (String) -> Unit {
    override fun invoke(it: String) { }
}
