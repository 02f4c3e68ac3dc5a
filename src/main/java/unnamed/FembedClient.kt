/*
 * Builds a lazy Retrofit service for the Fembed host and uses it to turn an embed page URL into
 * playable links. getVideoLinks takes the last path segment as the video id, GETs the page, then
 * POSTs to the source endpoint for that id and reads a JSON data array of file and label entries.
 * Any error is printed, and the links gathered up to that point are returned.
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

public object FembedClient {
    internal lateinit var api: FembedApi

    @Synchronized
    fun getApi(): FembedApi {
        // Built once under the lock and then reused; the client setup matches the other site
        // clients.
        if (!::api.isInitialized) {
            val baseUrl: String = "https://www.fembed.com"
            val httpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(RefererInterceptor(baseUrl))
                .addInterceptor(OriginInterceptor(baseUrl))

            val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE)
            httpClientBuilder.addInterceptor(logging)

            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClientBuilder.build())
                .build()

            api = retrofit.create(FembedApi::class.java)
        }
        return api
    }

    fun getVideoLinks(url: String, animeSourceCode: String): List<LinkPlay> {
        val videoLinks: MutableList<LinkPlay> = ArrayList()
        try {
            val startKeyId: Int = url.lastIndexOf("/")
            // Needs a slash after position 0, e.g. "host/v/abc123" gives id "abc123"; a URL ending
            // in '/' gives an empty id.
            if (startKeyId > 0) {
                val id: String = url.substring(startKeyId + 1, url.length)
                // The page is requested before the source call, and its body is closed unread.
                getApi().fetchPage(url, url).execute().body()?.close()
                val jsonBody: String =
                    getApi().fetchSource(id, "", url).execute().body()!!.string()
                val json: JSONObject = JSONObject(jsonBody)
                val data: JSONArray = json.getJSONArray("data")
                var i: Int = 0
                val len: Int = data.length()
                while (i < len) {
                    val video: JSONObject = data.getJSONObject(i)
                    var videoUrl: String = video.getString("file")
                    // Relative file paths are made absolute on the Fembed host.
                    if (!videoUrl.startsWith("http")) {
                        videoUrl = "https://www.fembed.com" + videoUrl
                    }
                    val qualityText: String =
                        video.getString("label").replace("p", "")
                    val quality: Int = qualityText.toInt()
                    // Tags the provider code then Fembed, e.g. code "BT" gives "[BT][Fembed]".
                    val label: String = "[" + animeSourceCode + "][Fembed]"
                    val link: LinkPlay = LinkPlay(videoUrl, label, quality)
                    videoLinks.add(link)
                    ++i
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return videoLinks
    }

    public interface FembedApi {
        @GET
        fun fetchPage(@Url url: String?, @Header("Referer") referrer: String?): Call<ResponseBody>

        /**
         * Form-encoded POST to /api/source/{id}, sent with the XHR header.
         */
        @FormUrlEncoded
        @POST("/api/source/{id}")
        @Headers("X-Requested-With: XMLHttpRequest")
        fun fetchSource(
            @Path("id") id: String?, @Field("r") r: String?,
            @Header("Referer") referrer: String?
        ): Call<ResponseBody>
    }
}
