/*
 * Holds a text handler that ignores every string passed to it.
 */
package com.example.mysmsassistant.ui.screens

private val IgnoreString: (String) -> Unit = { }
