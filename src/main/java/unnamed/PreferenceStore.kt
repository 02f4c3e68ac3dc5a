package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager
import java.io.File
import xyz.bralenix.animetv.utils.ScreenOrientationPlayer

object PreferenceStore {
    /**
     * This is resolved from the given Context on each call, so every getter and setter here uses
     * the app's default preferences file.
     */
    private val Context.preference2: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this)

    /**
     * Quality, Wi-Fi-only and charging rules default to off. The swipe gestures below default to
     * on.
     */
    fun Context.isStartPlayMaxQuality() = preference2.getBoolean("start_play_max_quality", false)
    fun Context.isEnableSwipeFastSeek() = preference2.getBoolean("enable_swipe_fast_seek", true)
    fun Context.isEnableSwipeChangeVolume() = preference2.getBoolean("enable_swipe_change_volumn", true)
    fun Context.isEnableSwipeChangeBrightness() = preference2.getBoolean("enable_swipe_change_brightness", true)
    fun Context.isOnlyDownloadOverWifi(): Boolean = preference2.getBoolean("only_download_over_wifi", false)
    fun Context.isRequireChargingWhenDownload(): Boolean = preference2.getBoolean("require_charging_when_download", false)

    /**
     * When the key is absent, getString returns the given non-null default, which is an Anime247
     * folder on external storage.
     */
    fun Context.getFolderDownload(): String {
        return preference2.getString("folder_download", File(Environment.getExternalStorageDirectory(), "Anime247").path)!!
    }

    fun Context.setFolderDownload(value: String) {
        preference2.edit().putString("folder_download", value).apply()
    }

    /**
     * The stored string must be an enum constant name, as written by the setter. valueOf throws
     * IllegalArgumentException for anything else. The default "LANDSCAPE" must match a constant.
     */
    fun Context.getScreenOrientationPlayer(): ScreenOrientationPlayer {
        return ScreenOrientationPlayer.valueOf(
                preference2.getString(
                    "screen_orientation_player",
                    "landscape".toUpperCase()
                )!!
        )
    }

    fun Context.setScreenOrientationPlayer(type: ScreenOrientationPlayer) {
        preference2.edit().putString("screen_orientation_player", type.name).apply()
    }
}
