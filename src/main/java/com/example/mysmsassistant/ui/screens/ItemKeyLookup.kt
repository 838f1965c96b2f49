/*
 * Index-based key lookup that applies key to the template at that index in items.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.email.EmailTemplate

internal class ItemKeyLookup(
    private val key: (EmailTemplate) -> Any?,
    private val items: List<EmailTemplate>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
