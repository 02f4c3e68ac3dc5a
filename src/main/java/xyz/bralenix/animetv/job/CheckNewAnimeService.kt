/*
 * Fetches the featured anime when the service is created, loads its detail, then loads its
 * thumbnail and posts a notification that opens the detail screen and carries a favourite action.
 * Each step starts from the previous step's success callback on the main thread. A null featured
 * item, any failed request and a posted notification all end in stopSelf. Both Rx subscriptions
 * sit in one CompositeDisposable that onDestroy disposes, which cancels whichever request is still
 * pending.
 */
package xyz.bralenix.animetv.job

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import unnamed.Anime
import unnamed.AnimeProvider
import unnamed.log
import unnamed.animeSource
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.DetailAnimeActivity

class CheckNewAnimeService : Service() {
    /**
     * Shared by the featured and detail subscriptions and disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Repository for the source in animeSource, chosen once when the service instance is
     * constructed.
     */
    private val repository = AnimeProvider.forSource(animeSource)

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Work begins in onCreate, which runs once per service instance, so extra start requests
        // to a running service do not trigger a second fetch.
        disposables.add(repository.observeFeatured()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null emission leaves nothing to show, so the service stops without
                    // posting.
                    it?.let {
                        loadAnimeDetail(it)
                    } ?: stopSelf()
                }, {
                    // The Rx error callback gets a Throwable, so it is wrapped in an Exception
                    // before logging; the service then stops.
                    log(Exception(it))
                    stopSelf()
                }))
    }

    private fun loadAnimeDetail(anime: Anime) {
        // The detail result is not used, because the notification is built from the same anime
        // object, so this call only makes posting depend on the detail request succeeding.
        disposables.add(repository.observeAnimeDetail(anime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showNewAnimeNotification(anime)
                }, {
                    log(Exception(it))
                    stopSelf()
                }))
    }

    /**
     * Everything after this runs inside the bitmap callback, so the notification is posted only
     * once the thumbnail has loaded; a thumbnail that fails to load stops the service unposted.
     */
    private fun showNewAnimeNotification(anime: Anime) {
        Glide.with(this)
                .asBitmap()
                .load(anime.thumb)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        stopSelf()
                    }

                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        val style = NotificationCompat.BigTextStyle()
                                .setBigContentTitle(anime.title)
                                .bigText(anime.description)
                                .setSummaryText("Phim mới cập nhật")
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from
                        // outside an activity context.
                        val detailIntent = Intent(this@CheckNewAnimeService, DetailAnimeActivity::class.java)
                                .also {
                                    it.putExtra("anime", anime)
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }

                        // Request code anime.id.hashCode() gives one PendingIntent per anime, and
                        // FLAG_UPDATE_CURRENT replaces its extras when the same anime is announced
                        // again.
                        val detailPendingIntent = PendingIntent.getActivity(
                                this@CheckNewAnimeService,
                                anime.id.hashCode(),
                                detailIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        )


                        // Explicit intent to FavouriteReceiver, which reads the same "anime"
                        // extra.
                        val favouriteIntent = Intent().also {
                            it.setClass(this@CheckNewAnimeService, FavouriteReceiver::class.java)
                            it.putExtra("anime", anime)
                        }

                        // Uses the same anime-based request code, so a repeat for the same anime
                        // updates this broadcast's extras instead of adding another.
                        val favouritePendingIntent = PendingIntent.getBroadcast(
                                this@CheckNewAnimeService,
                                anime.id.hashCode(),
                                favouriteIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        val favouriteAction = NotificationCompat.Action(
                                R.drawable.ic_bookmark_black_24dp,
                                getString(R.string.favourite),
                                favouritePendingIntent
                        )
                        // The channel must exist before notify on API 26+, and registering an
                        // existing channel id again keeps the user's settings for it.
                        createNotificationChannel()
                        // The channel id here must match the one registered in
                        // createNotificationChannel.
                        val builder = NotificationCompat.Builder(
                                this@CheckNewAnimeService,
                                getString(R.string.notification_channel_new_anime)
                        )
                                .setSmallIcon(R.drawable.ic_movie_white_24dp)
                                .setContentTitle(anime.title)
                                .setContentText(anime.description)
                                .setStyle(style)
                                .setContentIntent(detailPendingIntent)
                                .setLargeIcon(resource)
                                .setAutoCancel(true)
                                .addAction(favouriteAction)

                        //notification
                        val notificationManager =
                                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        // Posting under anime.id.hashCode() means a later post for the same anime
                        // replaces the earlier notification.
                        notificationManager.notify(
                                anime.id.hashCode(),
                                builder.build()
                        )
                        Answers.getInstance().logCustom(CustomEvent("PushNewMovie"))
                        // The service stops only after the post and the analytics event.
                        stopSelf()
                    }
                })
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(
                    getString(R.string.notification_channel_new_anime),
                    getString(R.string.receive_suggest_anime),
                    importance
            )

            // Register the channel with the system
            val notificationManager: NotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        // Cancels a featured or detail request that is still running, so its callbacks cannot call
        // into a destroyed service.
        disposables.dispose()
        super.onDestroy()
    }
}
