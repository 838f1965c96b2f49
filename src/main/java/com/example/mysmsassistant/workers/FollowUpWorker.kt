/*
 * Checks every 15 minutes for client follow-ups that are due today and posts a reminder for each.
 * doWork reads undone rows from contact_followups in the active database whose scheduled_at falls
 * on today and is not later than now. It looks up each client's name by phone in clientes and
 * passes the id, name and note to sendNotification. schedule registers the periodic work under
 * WORK_NAME, and cancel removes it by that same name.
 */
package com.example.mysmsassistant.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.mysmsassistant.R
import java.util.concurrent.TimeUnit

class FollowUpWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val WORK_NAME = "followup_check"

        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<FollowUpWorker>(
                15, TimeUnit.MINUTES
            )
                .setConstraints(Constraints.Builder().build())
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }

    override fun doWork(): Result {
        val dbName = com.example.mysmsassistant.basededados.DatabaseSelector.getActiveDbName(context)
        val dbHelper = com.example.mysmsassistant.basededados.DatabaseHelper(context, dbName)
        val now = java.time.LocalDateTime.now()
        // Unlike the agenda, this pattern uses a space between date and time, and scheduled_at is
        // compared as text in this form. At 14:05, rows at 09:00 and 14:05 today match. A row at
        // 14:30 waits for a later run, and rows from earlier days are excluded by the LIKE prefix.
        val nowStr = now.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        val todayStr = now.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        val db = dbHelper.readableDatabase

        val cursor = db.rawQuery("""
            SELECT id, phone, scheduled_at, note 
            FROM contact_followups 
            WHERE done = 0 
            AND scheduled_at LIKE '$todayStr%'
            AND scheduled_at <= '$nowStr'
        """.trimIndent(), null)

        // scheduled_at is selected but not kept; the Triple holds id, phone and note.
        val due = mutableListOf<Triple<Long, String, String>>()
        cursor.use {
            while (it.moveToNext()) {
                due.add(Triple(
                    it.getLong(0),
                    it.getString(1),
                    it.getString(3)
                ))
            }
        }

        due.forEach { (id, phone, note) ->
            val nameCursor = db.rawQuery(
                "SELECT name FROM clientes WHERE phone_number = ?",
                arrayOf(phone)
            )
            // When no client has this phone number, the raw phone string is used as the name.
            val name = if (nameCursor.moveToFirst()) nameCursor.getString(0) else phone
            nameCursor.close()

            // Nothing here changes done, so a matching row is posted again on every run for the
            // rest of the day. It reuses the same id, which replaces the earlier notification.
            sendNotification(id.toInt(), name, note.ifBlank { "Follow-up agendado" })
        }

        return Result.success()
    }

    private fun sendNotification(id: Int, contactName: String, note: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        // If the channel already exists, recreating it on each call leaves its user-visible
        // settings as they are.
        val channel = NotificationChannel(
            "followup_channel",
            "Follow-ups",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Lembretes de follow-up de clientes"
        }
        notificationManager.createNotificationChannel(channel)

        // No extras are added, so tapping the notification just opens MainActivity.
        val intent = Intent(context, com.example.mysmsassistant.MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, "followup_channel")
            .setSmallIcon(R.drawable.smslogo)
            .setContentTitle("📅 Follow-up: $contactName")
            .setContentText(note)
            .setStyle(
                androidx.core.app.NotificationCompat.BigTextStyle()
                    .bigText(note)
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The follow-up id is used directly as the notification id, so each follow-up keeps a
        // single notification.
        notificationManager.notify(id, notification)
    }
}
