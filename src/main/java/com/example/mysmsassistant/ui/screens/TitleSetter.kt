/*
 * Returns a callback that stores each string it receives in title.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

fun TitleSetter(
    title: MutableState<String>,
) : (String) -> Unit = {
    title.value = it
}
