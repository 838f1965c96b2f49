/*
 * List key that identifies each template by its id.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.email.EmailTemplate

internal object TemplateIdKey : (EmailTemplate) -> Long {
    override fun invoke(p1: EmailTemplate): Long = p1.id
}
