/*
 * Maps any Long id to the text "?", ignoring the id.
 */
package com.example.mysmsassistant.basededados

private object PhonePlaceholder : (Long) -> CharSequence {
    override fun invoke(id: Long): CharSequence = "?"
}
