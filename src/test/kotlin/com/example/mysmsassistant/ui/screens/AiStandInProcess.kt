package com.example.mysmsassistant.ui.screens

// The README's AI stand-in (stubs/AiStandIn.java) on a free port: its first line is the URL that the
// ai.api.url setting points at.
internal fun startAiStandIn(): Process =
    ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AiStandIn.java", "0").start()
        .also { System.setProperty("ai.api.url", it.inputStream.bufferedReader().readLine()) }

/**
 * destroy alone does not wait, so waitFor makes sure the process has exited before the next test
 * starts another.
 */
internal fun stopAiStandIn(standIn: Process) {
    standIn.destroy()
    standIn.waitFor()
    // Cleared so nothing later calls a URL whose process is gone.
    System.clearProperty("ai.api.url")
}

internal fun withAiStandIn(block: () -> Unit) {
    val standIn = startAiStandIn()
    try {
        block()
    } finally {
        stopAiStandIn(standIn)
    }
}
