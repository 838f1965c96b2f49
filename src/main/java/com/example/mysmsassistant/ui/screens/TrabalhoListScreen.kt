package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.TipoTrabalho

@Composable
internal fun localizedTipoTrabalhoLabel(tipo: TipoTrabalho): String = stringResource(
    when (tipo) {
        TipoTrabalho.TRABALHO -> R.string.tv_work_type
        TipoTrabalho.VENDA -> R.string.tv_sale_type
    }
)

@Composable
internal fun localizedEstadoTrabalhoLabel(estado: EstadoTrabalho): String = stringResource(
    when (estado) {
        EstadoTrabalho.PENDENTE -> R.string.od_status_pending
        EstadoTrabalho.EM_CURSO -> R.string.tv_status_in_progress
        EstadoTrabalho.CONCLUIDO -> R.string.tv_status_done
        EstadoTrabalho.CANCELADO -> R.string.tv_status_cancelled
    }
)
