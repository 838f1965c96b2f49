/*
 * Text-change callback that ignores every value it is given.
 */
package com.example.mysmsassistant.ui.screens

internal val DatePickerFieldNoOp: (String) -> Unit = {}
