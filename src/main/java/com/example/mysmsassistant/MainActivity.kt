package com.example.mysmsassistant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.example.mysmsassistant.workers.AgendaWorker
import com.example.mysmsassistant.workers.FollowUpWorker

class MainActivity : ComponentActivity() {

    // Permissão de notificações para WorkManager (API 33+)
    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        // Se a permissão foi concedida, agenda já
        if (granted) {
            // Only the granted path schedules here, so a denial leaves the follow-up work
            // unscheduled until the next launch asks again.
            FollowUpWorker.schedule(this)
        }
    }

    /**
     * Both workers are scheduled on every creation of the activity, including after rotation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Agenda o Worker quando possível (pede permissão se estiver em Android 13+)
        scheduleFollowUpWorker()
        // Agendar AgendaWorker
        AgendaWorker.schedule(this)

        // Tudo da UI fica no Compose
        setContent {
            MainActivityScreen(
                onNavigateToEnviarSms = {
                    // força reset do grafo/host e só depois navega
                    RouteGate.forceAllow()
                    navControllerHolder[0]?.navigate("EnviarSms") {
                        // Pops back to MainActivityScreen but keeps it, so repeated taps never
                        // stack several EnviarSms screens.
                        popUpTo("MainActivityScreen") { inclusive = false }
                        launchSingleTop = true
                        // restoreState is false so EnviarSms opens fresh instead of reusing a
                        // saved copy.
                        restoreState = false
                    }
                }
            )
        }
    }

    private fun scheduleFollowUpWorker() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions schedule
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (granted) {
                FollowUpWorker.schedule(this)
            } else {
                notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Pré-33 não precisa de runtime permission para notificações
            FollowUpWorker.schedule(this)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1234 must match the request code used when the restore picker was started.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data ?: return
            // The chosen file overwrites clientes.db byte for byte; if the stream cannot be
            // opened, the toast still shows.
            contentResolver.openInputStream(uri)?.use { input ->
                getDatabasePath("clientes.db").outputStream().use { out -> input.copyTo(out) }
            }
            Toast.makeText(this, getString(R.string.toast_backup_restored), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
