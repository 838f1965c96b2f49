/*
 * Lists the four states a send can take, from pending to failed.
 */
package com.example.mysmsassistant.ui.screens

enum class SendState { PENDING, SENDING, SENT, FAILED }
