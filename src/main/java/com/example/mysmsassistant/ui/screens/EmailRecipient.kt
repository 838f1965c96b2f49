/*
 * Email recipient with contact fields, extra key-value data, and a mutable send state that starts
 * pending with empty error text.
 */
package com.example.mysmsassistant.ui.screens

data class EmailRecipient(
    val name: String,
    val email: String,
    val phone: String,
    val data: Map<String, String>,
    var state: SendState = SendState.PENDING,
    var errorMsg: String = ""
)
