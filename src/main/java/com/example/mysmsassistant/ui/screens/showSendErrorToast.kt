/*
 * Shows a long toast with the exception message inserted into the error string; a null message
 * becomes empty.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.mysmsassistant.R

private fun showSendErrorToast(context: Context, e: Exception) {
    Toast.makeText(
        context,
        context.getString(R.string.error_message, e.message ?: ""),
        Toast.LENGTH_LONG
    ).show()
}
