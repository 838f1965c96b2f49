package com.example.mysmsassistant.ui.screens

// Maps a lazy list index to the content type of the item at that position
internal fun dashboardItemContentType(contentType: (Any?) -> Any?, items: Array<out Any?>): (Int) -> Any? =
    { index -> contentType(items[index]) }
