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
        checked = true
        matchId = true
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Robolectric.buildService(CheckNewAnimeService::class.java).create()
        idleUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Sky Blade", notification.extras.getString(Notification.EXTRA_TITLE))
        val action = notification.actions.single()
        assertEquals("Yêu thích", action.title.toString())

        val broadcast = shadowOf(action.actionIntent).savedIntent
        FavouriteReceiver().onReceive(app, broadcast)
        assertTrue(AnimeDatabase.getInstance(app).isFavourite("http://animehay.tv/phim/sky-blade"))
    }

    @Test
    fun pushOpenWithOpenLinkViewsTheUrlAndIgnoresOtherActions() {
        val result = OSNotificationOpenResult()
        result.action.actionID = "receive_reward_coin"
        result.notification.payload.launchURL = "http://animehay.tv/phim/iron-harbor"
        NotificationOpenHandler(app).notificationOpened(result)
        assertEquals(null, shadowOf(app as android.app.Application).nextStartedActivity)

        result.action.actionID = "open_link"
        NotificationOpenHandler(app).notificationOpened(result)
        val started = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://animehay.tv/phim/iron-harbor", started.dataString)
    }
}
