/*
 * Checks the new-anime path: CheckNewAnimeService posting a notification for the featured anime
 * whose action, delivered to FavouriteReceiver, stores a favourite; NotificationOpenHandler
 * opening a link only for the open_link action; and the PushNewMovieJob starting the service only
 * after more than 48 hours unused and with a network. The flags checked and matchId are set before
 * the service runs, and the job is driven by reflection through the same private steps the job
 * library uses.
 */
package xyz.bralenix.animetv.job

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.onesignal.OSNotificationOpenResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AnimeDatabase
import unnamed.AnimeJobCreator
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.orhanobut.hawk.Hawk
import org.robolectric.shadows.ShadowNetworkInfo
import unnamed.NotificationOpenHandler
import unnamed.checked
import unnamed.matchId
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.idleUntil

@RunWith(RobolectricTestRunner::class)
class NewAnimeCheckTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun serviceNotifiesTheFeaturedAnimeAndItsActionAddsAFavourite() {
        // Both flags are set before the service starts; with them open the service is expected to
        // post its notification.
        checked = true
        matchId = true
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Robolectric.buildService(CheckNewAnimeService::class.java).create()
        // The notification is posted asynchronously, so the looper is pumped until one appears.
        idleUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Sky Blade", notification.extras.getString(Notification.EXTRA_TITLE))
        val action = notification.actions.single()
        assertEquals("Yêu thích", action.title.toString())

        // savedIntent is the broadcast wrapped by the action's PendingIntent; the receiver is
        // called with it directly instead of through broadcast delivery.
        val broadcast = shadowOf(action.actionIntent).savedIntent
        FavouriteReceiver().onReceive(app, broadcast)
        // The favourite is stored under the anime's page URL as its id.
        assertTrue(AnimeDatabase.getInstance(app).isFavourite("http://animehay.tv/phim/sky-blade"))

        // a thumbnail that cannot load stops the service unposted
        val failing = Robolectric.buildService(CheckNewAnimeService::class.java).get()
        // The private method is reached by reflection, and the anime's empty thumbnail URL makes
        // the image load fail.
        CheckNewAnimeService::class.java.getDeclaredMethod("showNewAnimeNotification", unnamed.Anime::class.java)
            .apply { isAccessible = true }.invoke(failing, unnamed.Anime("x", "X", "", false, ""))
        idleUntil { shadowOf(failing).isStoppedBySelf }
        assertTrue(shadowOf(failing).isStoppedBySelf)
        // Still only one notification: the failed load posted nothing.
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun pushOpenWithOpenLinkViewsTheUrlAndIgnoresOtherActions() {
        val result = OSNotificationOpenResult()
        // Any action id other than open_link must start no activity, even with a launch URL set.
        result.action.actionID = "receive_reward_coin"
        result.notification.payload.launchURL = "http://animehay.tv/phim/iron-harbor"
        NotificationOpenHandler(app).notificationOpened(result)
        assertEquals(null, shadowOf(app as android.app.Application).nextStartedActivity)

        result.action.actionID = "open_link"
        NotificationOpenHandler(app).notificationOpened(result)
        val started = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The URL travels as the intent's data.
        assertEquals("http://animehay.tv/phim/iron-harbor", started.dataString)
    }

    /** runs the job the creator makes for the scheduled tag, as the job library does, and tells which service it started */
    private fun runScheduledCheck(): String? {
        // The !! fails the test if the creator makes no job for this tag.
        val job = AnimeJobCreator().create("PushNewMovieJob")!!
        // setContext and setRequest are private in Job, so they are called by reflection before
        // runJob.
        Job::class.java.getDeclaredMethod("setContext", Context::class.java).apply { isAccessible = true }.invoke(job, app)
        Job::class.java.getDeclaredMethod("setRequest", JobRequest::class.java, Bundle::class.java).apply { isAccessible = true }
            .invoke(job, JobRequest.Builder("PushNewMovieJob").setExecutionWindow(1L, 2L).build(), Bundle())
        // runJob must report SUCCESS even when it decides not to start the service.
        assertEquals(Job.Result.SUCCESS, Job::class.java.getDeclaredMethod("runJob").apply { isAccessible = true }.invoke(job))
        // nextStartedService is null when the job started nothing, so callers can assert null for
        // a skipped check.
        return shadowOf(app as android.app.Application).nextStartedService?.component?.className
    }

    @Test
    fun theCheckRunsOnlyOnlineAfterTwoDaysUnused() {
        val hour = 3_600_000L
        // 49 hours ago is past two days, so the check starts the service.
        Hawk.put("last_used_app", System.currentTimeMillis() - 49 * hour)
        assertEquals(CheckNewAnimeService::class.java.name, runScheduledCheck())

        Hawk.put("last_used_app", System.currentTimeMillis() - 47 * hour)
        // 47 hours is under two days, so nothing starts.
        assertEquals(null, runScheduledCheck())

        Hawk.put("last_used_app", System.currentTimeMillis() - 49 * hour)
        // Both wifi and mobile are marked disconnected, so even after 49 unused hours the job must
        // not start the service.
        listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE).forEach { type ->
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED))
        }
        assertEquals(null, runScheduledCheck())
    }
}
