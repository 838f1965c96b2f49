/*
 * Turns a per-template content-type function into an index lookup that reads items at that index.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.email.EmailTemplate

internal class ItemContentTypeLookup(
    private val contentType: (EmailTemplate) -> Any?,
    private val items: List<EmailTemplate>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
