/*
 * Starts the app's process-wide services when the application is created: crash reporting, the
 * Audience Network ad SDK, Paper and Hawk local storage, background jobs, OneSignal push handling
 * and finally AppConfig. Crash reporting is set up first, so exceptions from the later steps
 * happen with it already active.
 */
package xyz.bralenix.animetv

import androidx.multidex.MultiDexApplication

import com.onesignal.OneSignal

import io.paperdb.Paper

import com.crashlytics.android.Crashlytics
import com.evernote.android.job.JobManager
import com.facebook.ads.AudienceNetworkAds
import com.orhanobut.hawk.Hawk
import io.fabric.sdk.android.Fabric
import unnamed.AnimeCheckJob
import unnamed.AnimeJobCreator
import unnamed.AppConfig
import unnamed.NotificationOpenHandler
import unnamed.setSupportScheduleJob

class AnimeApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        initAds()
        initStorage()
        initJobs()
        initOneSignal()
        AppConfig.init(this)
    }

    private fun initAds() {
        if (!AudienceNetworkAds.isInitialized(this)) AudienceNetworkAds.initialize(this)
    }

    private fun initStorage() {
        Paper.init(this)
        Hawk.init(this).build()
    }

    private fun initJobs() {
        // If creating the job manager or scheduling the check job throws, the error is only
        // printed, scheduling is recorded as unsupported, and startup continues.
        try {
            JobManager.create(this).addJobCreator(AnimeJobCreator())
            AnimeCheckJob.schedule(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
            setSupportScheduleJob(false)
        }
    }

    private fun initOneSignal() {
        // In-focus pushes show as system notifications, taps go to NotificationOpenHandler, and
        // the device unsubscribes when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(NotificationOpenHandler(this))
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()
    }
}
