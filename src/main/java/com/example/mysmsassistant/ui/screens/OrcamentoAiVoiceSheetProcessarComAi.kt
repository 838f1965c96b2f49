package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.models.ItemUI
import kotlinx.coroutines.CoroutineScope

/**
 * Corpo do `try` em `processarComAI()`: aplica o resultado da IA ao estado
 * e abre o cadastro do primeiro item novo, se houver.
 */
internal class OrcamentoAiVoiceSheetProcessarComAi(
    private val titulo: String,
    private val itensParsed: List<ItemUI>,
    private val novos: List<ItemUI>,
    private val tituloSugerido: MutableState<String>,
    private val itensSugeridos: MutableState<List<ItemUI>>,
    private val itensPendentes: MutableState<List<ItemUI>>,
    private val isProcessing: MutableState<Boolean>,
    private val showAddProduto: MutableState<ItemUI?>,
) {
    /**
     * All state is written before showAddProduto, so the add dialog opens over already updated
     * suggestions.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        tituloSugerido.value = titulo
        itensSugeridos.value = itensParsed
        itensPendentes.value = novos
        // Processing ends here, even when no item is new.
        isProcessing.value = false

        // Only the first new item is opened; the rest stay in itensPendentes.
        if (novos.isNotEmpty()) {
            showAddProduto.value = novos.first()
        }
    }
}
