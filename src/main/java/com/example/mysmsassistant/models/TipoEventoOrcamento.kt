/*
 * Enumerates the kinds of event this model can record, each paired with a fixed Portuguese label
 * whose text is kept separate from the constant name.
 */
package com.example.mysmsassistant.models

enum class TipoEventoOrcamento(val label: String) {
    CRIADO("Criado"),
    ENVIADO_EMAIL("Enviado por email"),
    ENVIADO_SMS("Enviado por SMS"),
    ENVIADO_WHATSAPP("Enviado por WhatsApp"),
    NOTA("Nota interna"),
    MENSAGEM_CLIENTE("Mensagem ao cliente"),
    ESTADO_ALTERADO("Estado alterado"),
    DOCUMENTO("Documento"),
    AI_MENSAGEM("Mensagem AI"),
    FOLLOW_UP("Follow-up"),
    OUTRO("Outro")
}
