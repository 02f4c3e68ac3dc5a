/*
 * Reads and writes player and download preferences in the Context's default SharedPreferences.
 * Each call fetches the preferences from the Context it is given. Getters return a fixed default
 * when a key is absent, and setters commit with apply(), which updates memory at once and writes
 * to disk in the background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager
import java.io.File
import xyz.bralenix.animetv.utils.ScreenOrientationPlayer

object PreferenceStore {
    private val Context.preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this)

    fun isStartPlayMaxQuality(context: Context) = context.preferences.getBoolean("start_play_max_quality", false)
    fun isEnableSwipeFastSeek(context: Context) = context.preferences.getBoolean("enable_swipe_fast_seek", true)
    fun isEnableSwipeChangeVolume(context: Context) = context.preferences.getBoolean("enable_swipe_change_volumn", true)
    fun isEnableSwipeChangeBrightness(context: Context) = context.preferences.getBoolean("enable_swipe_change_brightness", true)
    fun isOnlyDownloadOverWifi(context: Context): Boolean = context.preferences.getBoolean("only_download_over_wifi", false)
    fun isRequireChargingWhenDownload(context: Context): Boolean = context.preferences.getBoolean("require_charging_when_download", false)

    fun getFolderDownload(context: Context): String {
        // Default path is an "Anime247" folder at the external storage root; the non-null default
        // makes the !! hold when the key is absent.
        return context.preferences.getString("folder_download", File(Environment.getExternalStorageDirectory(), "Anime247").path)!!
    }

    fun setFolderDownload(context: Context, value: String) {
        context.preferences.edit().putString("folder_download", value).apply()
    }

    fun getScreenOrientationPlayer(context: Context): ScreenOrientationPlayer {
        // valueOf is case-sensitive and throws IllegalArgumentException unless the stored string
        // exactly matches a constant name; the default becomes "LANDSCAPE".
        return ScreenOrientationPlayer.valueOf(
                context.preferences.getString(
                    "screen_orientation_player",
                    "landscape".toUpperCase()
                )!!
        )
    }

    /**
     * Storing type.name lets getScreenOrientationPlayer's valueOf read the value back.
     */
    fun setScreenOrientationPlayer(context: Context, type: ScreenOrientationPlayer) {
        context.preferences.edit().putString("screen_orientation_player", type.name).apply()
    }
}
