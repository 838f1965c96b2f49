/*
 * Shows a short toast with the localized SMS-sent text, resolved through the given context.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.mysmsassistant.R

internal fun onSmsSent(context: Context) {
    Toast.makeText(context, context.getString(R.string.od_sms_sent), Toast.LENGTH_SHORT).show()
}
