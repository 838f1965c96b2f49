/*
 * Runs every 15 minutes under WorkManager and warns about agenda events that start within the next
 * half hour. doWork opens the database named by DatabaseSelector and makes sure agenda_events has
 * a notified flag. It then reads events in that window that are not cancelled and not yet
 * notified. For each one it posts an alarm-style notification through sendNotification, then sets
 * notified to 1 so later runs skip that event. The periodic work exists only after schedule has
 * been called.
 */
package com.example.mysmsassistant.workers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.mysmsassistant.R
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

class AgendaWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        private const val WORK_NAME = "agenda_check"

        fun schedule(context: Context) {
            // Fifteen minutes is the shortest period WorkManager allows for periodic work, so an
            // event is seen at most about one period after it enters the window.
            val request = PeriodicWorkRequestBuilder<AgendaWorker>(
                15, TimeUnit.MINUTES
            ).build()

            // KEEP leaves an already enqueued request with this name in place, so calling schedule
            // again does not restart its timer or add a second copy.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }

    override fun doWork(): Result {
        val dbName = DatabaseSelector.getActiveDbName(context)
        val dbHelper = DatabaseHelper(context, dbName)

        // Both bounds use the same pattern as start_at, so at 14:05 the window runs from a value
        // ending "T14:05" to one ending "T14:35".
        val now = LocalDateTime.now()
        val in30min = now.plusMinutes(30)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))
        val nowStr = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))

        val db = dbHelper.readableDatabase

        // Adds the column on older databases; fails harmlessly if it already exists
        try {
            dbHelper.writableDatabase.execSQL("ALTER TABLE agenda_events ADD COLUMN notified INTEGER DEFAULT 0")
        } catch (e: Exception) {}

        // Times are compared as text, which only orders correctly while start_at is stored as
        // zero-padded "yyyy-MM-ddTHH:mm", as the agenda writes it. The window is inclusive at both
        // ends, so an event starting exactly 30 minutes out is picked up.
        val cursor = db.rawQuery("""
            SELECT id, contact_name, event_type, start_at
            FROM agenda_events
            WHERE start_at >= ? AND start_at <= ?
            AND status != 'Cancelado'
            AND (notified IS NULL OR notified = 0)
        """.trimIndent(), arrayOf(nowStr, in30min))

        // Rows are first copied into this local class so the cursor is closed before any
        // notification is posted or any row is updated.
        data class Event(
            val id: Long,
            val title: String,
            val startAt: String
        )

        val events = mutableListOf<Event>()
        cursor.use {
            while (it.moveToNext()) {
                events.add(
                    Event(
                        id = it.getLong(0),
                        title = "${it.getString(2)} — ${it.getString(1)}",
                        startAt = it.getString(3)
                    )
                )
            }
        }

        events.forEach { event ->
            sendNotification(event.id.toInt(), event.title, "Começa às ${event.startAt.takeLast(5)}")
            // The row is marked only after its notification has been posted. The id is the Long
            // read from the row, so it is safe to put straight into the SQL text.
            dbHelper.writableDatabase.execSQL(
                "UPDATE agenda_events SET notified = 1 WHERE id = ${event.id}"
            )
        }

        // Success is returned even when no event matched, so WorkManager simply waits for the next
        // period.
        return Result.success()
    }

    private fun sendNotification(id: Int, title: String, body: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        // getDefaultUri can return null when no alarm sound is set, so the default notification
        // sound is used instead.
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // createNotificationChannel does not change the sound, vibration or importance of a
        // channel that already exists. Repeating this on every send only has an effect the first
        // time, which is why a new channel id is needed for such settings to change.
        val channel = NotificationChannel(
            "agenda_channel_v2",
            "Agenda — Lembretes",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Lembretes de eventos da agenda"
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 400, 200, 400, 200, 800)
            enableLights(true)
            lightColor = android.graphics.Color.CYAN
            setSound(
                alarmSound,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(channel)

        val intent = Intent(context, com.example.mysmsassistant.MainActivity::class.java).apply {
            // CLEAR_TASK starts MainActivity fresh, and the navigate_to extra tells it which
            // screen to open.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("navigate_to", "agenda_screen")
        }

        // Using the notification id as the request code gives each event its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras if one already exists.
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Priority, sound, vibration and lights set on the builder matter only where channels are
        // not used. Otherwise the channel settings above apply.
        val notification = NotificationCompat.Builder(context, "agenda_channel_v2")
            .setSmallIcon(R.drawable.smslogo)
            .setContentTitle("Agenda: $title")
            .setContentText(body)
            .setStyle(
                androidx.core.app.NotificationCompat.BigTextStyle()
                    .bigText(body)
                    .setBigContentTitle("Agenda: $title")
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setSound(alarmSound)
            .setVibrate(longArrayOf(0, 400, 200, 400, 200, 800))
            .setLights(android.graphics.Color.CYAN, 1000, 500)
            .setFullScreenIntent(pendingIntent, true)  // ← aparece por cima de tudo
            .build()

        // The offset gives a distinct notification id, for example event 7 shows as 1007. Posting
        // the same event again replaces its notification instead of stacking a new one.
        notificationManager.notify(id + 1000, notification)
    }
}
