/*
 * Turns a download-completed broadcast into a notification. It looks up the finished download's
 * row in DownloadManager and, when one exists, posts its title and description with a tap action
 * that opens MainActivity. The channel is registered just before each post, and the cursor is
 * closed whether or not a row was found.
 */
package xyz.bralenix.animetv.receiver

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.home.MainActivity

class DownloadCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent skips all work.
        if (intent != null && context != null) {
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().also {
                it.setFilterById(downloadId)
            }
            // Filtering by one id yields at most one row, so only the first is read.
            val c = manager.query(query)
            if (c.count > 0) {
                c.moveToFirst()
                val title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE))
                val description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
                // Registered before building so the channel exists when notify runs on API 26+.
                createChannel(context)
                // The expanded text joins the two columns as title, a dash, then description.
                val builder = NotificationCompat.Builder(context, context.getString(R.string.id_channel_download))
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_done_white_24dp)
                        .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(context.getString(R.string.download_done))
                                .bigText("$title - $description"))
                val detailIntent = Intent(context, MainActivity::class.java)
                // downloadId.toInt() keeps the low 32 bits of the long id, so 4294967297 becomes
                // 1, and the same int is reused as the notification id below.
                val pendingIntent = PendingIntent.getActivity(context, downloadId.toInt(), detailIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                builder.setContentIntent(pendingIntent)
                val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // A second completion broadcast for the same download replaces this notification
                // rather than adding another.
                notificationManager.notify(
                        downloadId.toInt(),
                        builder.build()
                )
            }
            // Closed outside the count check so an empty cursor is released too.
            c.close()
        }
    }

    /**
     * Its channel id must match the R.string.id_channel_download id passed to the builder.
     */
    private fun createChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                    NotificationChannel(
                            context.getString(R.string.id_channel_download),
                            context.getString(R.string.title_channel_download), importance
                    )

            // Register the channel with the system
            val notificationManager: NotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
