package com.example.mysmsassistant.ui.screens

// Default content type for lazy list items: no content type
internal val dashboardNullItemContentType: (Any?) -> Nothing? = { null }
