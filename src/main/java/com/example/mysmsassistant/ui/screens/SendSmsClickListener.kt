/*
 * Dialog button handler that opens EnviarSmsCampanhaActivity for the chosen campaign, passing the
 * campaign's id and name as the extras campanha_id and nome_campanha.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

internal class SendSmsClickListener(val context: Context, val item: CampanhaSmsEstado) :
    DialogInterface.OnClickListener {
    override fun onClick(p1: DialogInterface?, p2: Int) {
        val intent = Intent(context, EnviarSmsCampanhaActivity::class.java)
        intent.putExtra("campanha_id", item.campanha.id)
        intent.putExtra("nome_campanha", item.campanha.nome)
        context.startActivity(intent)
    }

}
