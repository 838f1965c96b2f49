/*
 * No-op text callback, so typed category text is discarded.
 */
package com.example.mysmsassistant.ui.screens

object IgnorarTextoCategoria : (String) -> Unit {
    override fun invoke(it: String) {}
}
