/*
 * Asks for confirmation before a campaign's SMS are sent. It shows an AlertDialog whose message is
 * filled with the pending count and the campaign name. The positive button hands off to
 * SendSmsClickListener, and the cancel button just dismisses the dialog.
 */
package com.example.mysmsassistant.ui.screens

import android.app.AlertDialog
import android.content.Context
import com.example.mysmsassistant.R

internal class ShowSendConfirmAction(val context: Context, val item: CampanhaSmsEstado) : Function0<Unit> {
    override fun invoke() {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.send_sms))
            .setMessage(context.getString(R.string.sc_send_confirm_message, item.pendentes, item.campanha.nome))
            .setPositiveButton(context.getString(R.string.sc_send), SendSmsClickListener(context, item))
            .setNegativeButton(context.getString(R.string.cancel), null)
            .show()
    }
}
