/*
 * Shows a short toast with the localized email-sent text, resolved through the given context.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.mysmsassistant.R

internal fun showEmailSentToast(context: Context) {
    Toast.makeText(context, context.getString(R.string.od_email_sent), Toast.LENGTH_SHORT).show()
}
