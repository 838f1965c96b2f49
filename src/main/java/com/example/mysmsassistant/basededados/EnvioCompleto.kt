package com.example.mysmsassistant.basededados

// Representa um item completo do histórico de envios
data class EnvioCompleto(
    val nome: String,           // Nome do cliente
    val numero: String,         // Número de telefone
    val dataEnvio: String,      // Data do envio
    val tipoSms: String,        // Tipo de SMS
    val mensagem: String        // Conteúdo da mensagem
)
