/*
 * Requests an AI-generated work plan for a Trabalho and publishes the result to shared Compose
 * state. The network call runs in an IO coroutine. All state writes and toasts happen back on the
 * Main dispatcher. The loading flag is set to true before launch and cleared on both the success
 * and the failure path, so the button's spinner never stays on after a completed call.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.R
import com.example.mysmsassistant.models.Trabalho
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AiTrabalhoSheetPlanoAction(
    private val apiKey: String,
    private val scope: CoroutineScope,
    private val instrucaoPlanoState: MutableState<String>,
    private val isLoadingPlanoState: MutableState<Boolean>,
    private val context: Context,
    private val trabalho: Trabalho,
    private val planoState: MutableState<List<Pair<String, String>>>
) : Function0<Unit> {
    override fun invoke() {
        // If the instruction or the API key is blank, nothing happens, and the loading flag and
        // plan are left untouched.
        if (getInstrucaoPlano(instrucaoPlanoState).isNotBlank() && apiKey.isNotBlank()) {
            // The flag is set synchronously, before the coroutine starts, so the spinner appears
            // at once and not only after the IO work begins.
            setIsLoadingPlano(isLoadingPlanoState, true)
            scope.launch(Dispatchers.IO) {
                try {
                    val result = chamarAiParaPlanoTrabalho(
                        context = context,
                        apiKey = apiKey,
                        promptUtilizador = getInstrucaoPlano(instrucaoPlanoState),
                        trabalho = trabalho
                    )
                    // The result is written on Main because Compose snapshot state feeds the UI
                    // directly.
                    withContext(Dispatchers.Main) {
                        setPlano(planoState, result)
                        setIsLoadingPlano(isLoadingPlanoState, false)
                    }
                } catch (e: Exception) {
                    // Any exception from the AI call ends here, including an error in parsing its
                    // result. A null message is shown as an empty string in the error text.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.error_message, e.message ?: ""),
                            Toast.LENGTH_LONG
                        ).show()
                        // The plan is cleared so that a failed request leaves no list from an
                        // earlier run on screen.
                        setPlano(planoState, emptyList())
                        setIsLoadingPlano(isLoadingPlanoState, false)
                    }
                }
            }
        }
    }
}
