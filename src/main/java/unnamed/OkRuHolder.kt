/*
 * Fetches a video page through a lazily built Retrofit client and turns the page's embedded player
 * options into LinkPlay entries. The client's interceptors add headers plus a Referer and Origin
 * for the site. parseOkRuVideos blocks the calling thread on execute. It reads the data-options
 * attribute of the OKVideo module, unescapes its HTML entities, then descends through flashvars,
 * metadata and videos. Any failure along the way returns an empty list.
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject
import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import okhttp3.ResponseBody

object OkRuHolder {
    internal lateinit var api: OkRuService

    @Synchronized
    fun getService(): OkRuService {
        if (!OkRuHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            okHttpClient.addInterceptor(HeaderInterceptor())
                .addInterceptor(RefererInterceptor("https://ok.ru"))
                .addInterceptor(OriginInterceptor("https://ok.ru"))

            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)

            // No converter factory is added because fetchPage returns a raw ResponseBody.
            api = Retrofit.Builder()
                .baseUrl("https://ok.ru")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build())
                .build()
                .create(OkRuService::class.java)
        }
        return api
    }


    fun parseOkRuVideos(url: String, sourceAnimeCode: String): List<LinkPlay> {
        try {
            val okRuResponse = getService().fetchPage(url).execute().body()!!
            val okRuBody = okRuResponse.string()
            val optionsData = Jsoup.parse(okRuBody)
                .selectFirst("div[data-module=OKVideo]")
                .attr("data-options")

            // The attribute value holds HTML entities, and they must be decoded before JSONObject
            // can parse it.
            val decodedHtml = StringEscapeUtils.unescapeHtml4(optionsData)
            val metadata = JSONObject(decodedHtml).getJSONObject("flashvars")
            // metadata is itself a JSON string inside flashvars, so it is parsed a second time.
            val videos = JSONObject(metadata.getString("metadata")).getJSONArray("videos")

            val links = ArrayList<LinkPlay>()
            for (i in 0 until videos.length()) {
                val video = videos.getJSONObject(i)
                // Names map to heights: for example "hd" gives 720 and "mobile" gives 240. Unknown
                // names also get 720.
                val quality = when (val name = video.getString("name")) {
                    "full" -> 1080
                    "hd"   -> 720
                    "sd"   -> 480
                    "low"  -> 320
                    "lowest", "mobile" -> 240
                    else   -> 720
                }
                val videoUrl = video.getString("url")
                // For example, a sourceAnimeCode of "X" gives "[X][OK-RU]".
                val sourceName = "[${sourceAnimeCode}][OK-RU]"
                links.add(LinkPlay(videoUrl, sourceName, quality))
            }
            return links
        } catch (err: Exception) {
            err.printStackTrace()
            return emptyList()
        }
    }

    interface OkRuService {
        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody>
    }
}
