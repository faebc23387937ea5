/*
 * Sets up notification channels and posts or removes notifications built from a
 * NotificationHolder, all through the system notification manager. On Android 8.0 and later a
 * notification is posted to a channel id, so createChannel should run for that id before
 * publishNotification. The int id given to publishNotification is what dismissNotification later
 * cancels.
 */
package net.zalrenia.scanner.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import net.zalrenia.scanner.R

object NotificationHelper {

    fun createChannel(context: Context, id: String, nameRes: Int, descriptionRes: Int) {
        // Channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(nameRes)
            val descriptionText = context.getString(descriptionRes)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(id, name, importance).apply {
                description = descriptionText
            }
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun publishNotification(context: Context, channel: String, id: Int, notification: NotificationHolder) {
        val builder = NotificationCompat.Builder(context, channel)
            .setSmallIcon(notification.iconRes ?: R.drawable.ic_goout)
            .setContentTitle(notification.title)
            .setContentText(notification.description)
        // The expanded view shows longDescription, while the collapsed view keeps description.
        if (notification.longDescription != null) {
            builder.setStyle(NotificationCompat.BigTextStyle()
                .bigText(notification.longDescription))
        }
        builder
            .setOngoing(notification.onGoing)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        with(NotificationManagerCompat.from(context)) {
            // Posting again with the same id replaces the earlier notification rather than adding
            // a second one.
            notify(id, builder.build())
        }
    }

    fun dismissNotification(context: Context, id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }
}
