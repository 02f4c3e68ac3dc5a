package xyz.bralenix.animetv

import androidx.multidex.MultiDexApplication

import com.onesignal.OneSignal

import io.paperdb.Paper

import unnamed.AdsHelper
import unnamed.AnimeCheckJob
import unnamed.AnimeJobCreator
import unnamed.AppConfig
import unnamed.DefaultModuleConfig
import unnamed.KeyValueStore
import unnamed.ModuleLoader
import unnamed.NotificationOpenHandler
import unnamed.ajb
import unnamed.setSupportScheduleJob

class AnimeApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        ModuleLoader.init(this, DefaultModuleConfig())
        initAds()
        initStorage()
        initJobs()
        initOneSignal()
        AppConfig.init(this)
    }

    private fun initAds() {
        // Skipped when the ads helper reports it is already set up.
        if (!AdsHelper.isInitialized(this)) AdsHelper.initialize(this)
    }

    private fun initStorage() {
        Paper.init(this)
        KeyValueStore.getInstance(this).load()
    }

    private fun initJobs() {
        try {
            // If registering the creator or scheduling throws, scheduled-job support is switched
            // off instead of failing startup.
            ajb.a(this).a(AnimeJobCreator())
            AnimeCheckJob.schedule(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
            setSupportScheduleJob(false)
        }
    }

    private fun initOneSignal() {
        // Notifications stay visible while the app is in focus, and taps go to
        // NotificationOpenHandler.
        OneSignal.b(this)
                .a(OneSignal.OSInFocusDisplayOption.Notification)
                .a(NotificationOpenHandler(this))
                .a(true)
                .a()
    }
}
