/*
 * Top-level settings kept in Hawk key-value storage. Each property or function reads or writes one
 * fixed string key. Getters fall back to a fixed default when the key has never been written, so a
 * fresh install sees ANIMEHAY, the default downloader, empty strings, zero counters and false
 * flags. hasUser derives from getUser.
 */
package unnamed

import com.orhanobut.hawk.Hawk
import xyz.bralenix.animetv.downloadmanager.wrapper.DownloadProvider
import xyz.bralenix.animetv.model.AnimeSource

/**
 * True only while a User is stored under "user"; clearUser turns it false.
 */
val hasUser: Boolean
    get() = getUser() != null

fun getUser(): User? {
    return Hawk.get<User?>("user", null)
}

fun clearUser() {
    Hawk.delete("user")
}

fun updateLastUsedApp() {
    Hawk.put("last_used_app", System.currentTimeMillis())
}

/**
 * Returns 0 until updateLastUsedApp has run once; after that it returns epoch milliseconds.
 */
fun getLastUsedApp(): Long = Hawk.get("last_used_app", 0L)

fun setSupportScheduleJob(value: Boolean) {
    Hawk.put("support_schedule_job", value)
}

var animeSource: AnimeSource
    get() = Hawk.get("anime_source", AnimeSource.ANIMEHAY)
    set(value) { Hawk.put("anime_source", value) }

var downloader: DownloadProvider
    get() = Hawk.get("downloader", DownloadProvider.DEFAULT)
    set(value) { Hawk.put("downloader", value) }

var emailSyncGoogleDrive: String
    get() = Hawk.get("email_sync_google_drive", "")
    set(value) { Hawk.put("email_sync_google_drive", value) }

var uiMode: Int
    get() = Hawk.get("ui_mode", 1)
    set(value) { Hawk.put("ui_mode", value) }

var lastSyncId: String
    get() = Hawk.get("last_sync_id", "")
    set(value) { Hawk.put("last_sync_id", value) }

var checked: Boolean
    get() = Hawk.get("checked", false)
    set(value) { Hawk.put("checked",  value) }

var matchId: Boolean
    get() = Hawk.get("match_id", false)
    set(value) { Hawk.put("match_id", value) }

/**
 * When nothing is stored, the default list is rebuilt by getDefaultSourceSearch on every read.
 */
var sourceSearch: List<AnimeSource>
    get() = Hawk.get("source_search", getDefaultSourceSearch())
    set(value) { Hawk.put("source_search", value) }

var cacheVersion: Int
    get() = Hawk.get("cache_version", 0)
    set(value) { Hawk.put("cache_version", value) }

var numberLaunchApp: Int
    get() = Hawk.get("number_launch_app", 0)
    set(value) { Hawk.put("number_launch_app", value) }
