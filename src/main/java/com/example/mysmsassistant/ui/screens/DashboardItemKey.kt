package com.example.mysmsassistant.ui.screens

// Maps a lazy list index to the key of the item at that position
internal fun dashboardItemKey(key: (Any?) -> Any, items: Array<out Any?>): (Int) -> Any =
    { index -> key(items[index]) }
