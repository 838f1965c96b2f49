/*
 * A callable that always returns the fixed percentage it was built with.
 */
package com.example.mysmsassistant.ui.screens

internal class PctSupplier(private val pct: Float) : () -> Float {
    override fun invoke(): Float = pct
}
