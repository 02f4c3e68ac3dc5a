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
    fun isStartPlayMaxQuality(context: Context) = context.preference2.getBoolean("start_play_max_quality", false)
    fun isEnableSwipeFastSeek(context: Context) = context.preference2.getBoolean("enable_swipe_fast_seek", true)
    fun isEnableSwipeChangeVolume(context: Context) = context.preference2.getBoolean("enable_swipe_change_volumn", true)
    fun isEnableSwipeChangeBrightness(context: Context) = context.preference2.getBoolean("enable_swipe_change_brightness", true)
    fun isOnlyDownloadOverWifi(context: Context): Boolean = context.preference2.getBoolean("only_download_over_wifi", false)
    fun isRequireChargingWhenDownload(context: Context): Boolean = context.preference2.getBoolean("require_charging_when_download", false)

    /**
     * When the key is absent, getString returns the given non-null default, which is an Anime247
     * folder on external storage.
     */
    fun getFolderDownload(context: Context): String {
        return context.preference2.getString("folder_download", File(Environment.getExternalStorageDirectory(), "Anime247").path)!!
    }

    fun setFolderDownload(context: Context, value: String) {
        context.preference2.edit().putString("folder_download", value).apply()
    }

    /**
     * The stored string must be an enum constant name, as written by the setter. valueOf throws
     * IllegalArgumentException for anything else. The default "LANDSCAPE" must match a constant.
     */
    fun getScreenOrientationPlayer(context: Context): ScreenOrientationPlayer {
        return ScreenOrientationPlayer.valueOf(
                context.preference2.getString(
                    "screen_orientation_player",
                    "landscape".toUpperCase()
                )!!
        )
    }

    fun setScreenOrientationPlayer(context: Context, type: ScreenOrientationPlayer) {
        context.preference2.edit().putString("screen_orientation_player", type.name).apply()
    }
}
