/*
 * Keeps app-wide settings in Hawk. A JSON config is flattened into one Hawk entry per top-level
 * key, and each getter reads one key back with a fixed default for when that key was never stored.
 * init decides whether the bundled "config" asset is loaded first. In both branches a network
 * fetch follows on an RxJava IO thread, and its result is applied on the main thread through
 * ConfigApplier, so network values overwrite local ones with the same key once they arrive.
 */
package unnamed

import android.content.Context

import com.orhanobut.hawk.Hawk

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.InputStream
import java.util.ArrayList
import java.util.Scanner

import org.json.JSONException
import org.json.JSONObject

import xyz.bralenix.animetv.model.AnimeSource

object AppConfig {

    /**
     * The bundled asset is read while "initial_local" is false or absent; parseAndSave stores that
     * key only if a parsed config contains it.
     */
    fun init(context: Context) {
        if (!Hawk.get("initial_local", false)) {
            initFromLocal(context)
        } else {
            initFromNetwork()
        }
    }

    private fun initFromLocal(context: Context) {
        log("AppConfig", "initFromLocal")
        // The asset is read on the caller's thread, and a malformed asset throws JSONException out
        // of init before the network fetch starts.
        val configAssets = context.assets.open("config")
        val jsonString = configAssets.use { readStream(it) }
        parseAndSave(jsonString)

        initFromNetwork()
    }

    private fun initFromNetwork() {
        log("AppConfig", "initFromNetwork")
        Observable.create(ConfigFetcher)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConfigApplier, ConfigErrorHandler)
    }

    @Throws(JSONException::class)
    internal fun parseAndSave(jsonString: String) {
        // Values are stored as JSONObject returns them, so a nested object or array goes under its
        // top-level key as one value; keys missing from this config keep their earlier stored
        // values.
        val config = JSONObject(jsonString)
        val keys = config.keys()
        for (key in keys) {
            Hawk.put(key, config[key])
        }
    }

    internal fun readStream(stream: InputStream): String {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; a stream with no content has no token and takes the fallback.
        val s = Scanner(stream).useDelimiter("\\A")
        return if (s.hasNext())
            s.next()
        else ""
    }

    fun getCurrentVersion(): Int {
        return Hawk.get("current_version", 1)
    }

    fun isForceUpdate(): Boolean {
        return Hawk.get("force_update", false)
    }

    fun getMinVersionSupport(): Int {
        return Hawk.get("min_version_support", 1)
    }

    fun isNotifyNewVersion(): Boolean {
        return Hawk.get("notify_new_version", true)
    }

    fun getMessageNotifyUpdate(): String {
        return Hawk.get("message_notify_update", "Have new version. Update now ?")
    }

    fun getShowStartAdAfterNumberLaunch(): Int {
        return Hawk.get("show_start_ad_after_number_launch", 1)
    }

    fun isShowAdAtStartApp(): Boolean {
        return Hawk.get("show_ad_at_start_app", false)
    }

    fun isShowAdAtEndApp(): Boolean {
        return Hawk.get("show_ad_at_end_app", false)
    }

    fun isShowAdWhenStartPlay(): Boolean {
        return Hawk.get("show_ad_when_start_play", true)
    }

    fun isShowAdWhenEndPlay(): Boolean {
        return Hawk.get("show_ad_when_end_play", true)
    }

    fun isShowAdWhenDownload(): Boolean {
        return Hawk.get("show_ad_when_download", true)
    }

    fun isShowBannerInPlayer(): Boolean {
        return Hawk.get("show_banner_in_player", true)
    }

    fun isShowBannerInDetail(): Boolean {
        return Hawk.get("show_banner_in_detail", true)
    }

    fun isShowBannerInSearch(): Boolean {
        return Hawk.get("show_banner_in_search", true)
    }

    fun getAdmobAppId(): String {
        return Hawk.get("admob_app_id", "")
    }

    fun getUnityAppId(): String {
        return Hawk.get("unity_app_id", "")
    }

    fun getStartAppAppId(): String {
        return Hawk.get("startapp_app_id", "")
    }

    fun getAdConfigStartApp(): String {
        return Hawk.get("ad_config_start_app", "[]")
    }

    fun getAdConfigEndApp(): String {
        return Hawk.get("ad_config_end_app", "[]")
    }

    fun getAdConfigStartPlay(): String {
        return Hawk.get("ad_config_start_play", "[]")
    }

    fun getAdConfigEndPlay(): String {
        return Hawk.get("ad_config_end_play", "[]")
    }

    fun getAdConfigDownload(): String {
        return Hawk.get("ad_config_download", "[]")
    }

    fun getBannerConfigDetail(): String {
        return Hawk.get("banner_config_detail", "[]")
    }

    fun getBannerConfigPlayer(): String {
        return Hawk.get("banner_config_player", "[]")
    }

    fun getBannerSearch(): String {
        return Hawk.get("banner_search", "[]")
    }

    fun getBillingKey(): String {
        return Hawk.get("billing_key", "")
    }

    fun getHhKey(): String {
        return Hawk.get("hh_key", "")
    }

    fun getHhValue(): String {
        return Hawk.get("hh_value", "")
    }

    fun getExcludedSources(): List<AnimeSource> {
        val excludeSources: String = Hawk.get("exclude_sources", "")
        val list = ArrayList<AnimeSource>()
        // Each comma-separated part is looked up as is, since valueOf is case-sensitive and
        // nothing is trimmed; a part with a stray space or an unknown name throws
        // IllegalArgumentException, which is caught so the remaining parts still load.
        for (sourceString in excludeSources.split(",")) {
            try {
                list.add(AnimeSource.valueOf(sourceString))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return list
    }
}
