/*
 * Builds a single RemoteApi for animevsub.tv on first use, behind the synchronized remoteApi. No
 * call adapter is registered, so every method returns a plain Call that the caller must execute or
 * enqueue. Three methods post form fields to the same /ajax/player endpoint, and fetchApi posts to
 * whatever URL it is given. The rest fetch a page by URL or a search results page.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Retrofit service of animevsub.tv: pages, the player ajax and the search.
 */
object ApiFactory {
    /**
     * Null until the first remoteApi call; it is private, so remoteApi is the only way to reach
     * it.
     */
    private var api: RemoteApi? = null

    @Synchronized
    fun remoteApi(): RemoteApi {
        if (api == null) {
            val client = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(RefererInterceptor("http://animevsub.tv"))
                .addInterceptor(OriginInterceptor("http://animevsub.tv"))
                .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            api = Retrofit.Builder()
                .baseUrl("http://animevsub.tv")
                .client(client.build())
                .build()
                .create(RemoteApi::class.java)
        }
        return api!!
    }

    interface RemoteApi {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST("/ajax/player")
        fun fetchPlayer(@Field("id") id: String, @Field("link") hash: String?, @Header("Referer") referer: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST("/ajax/player")
        fun fetchEpisodeList(@Field("episodeId") episodeId: String, @Field("backup") backup: Int, @Header("Referer") referer: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST("/ajax/player")
        fun fetchSource(@Field("link") link: String, @Field("play") play: String, @Field("id") id: Int, @Field("backuplinks") backup: Int, @Header("Referer") referer: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST
        fun fetchApi(@Url url: String, @Field("r") r: String, @Field("d") d: String, @Header("Referer") referer: String): Call<ResponseBody>

        /**
         * With keyword naruto and page 2 the path is /tim-kiem/naruto/trang-2.html; the keyword is
         * URL-encoded.
         */
        @GET("/tim-kiem/{keyword}/trang-{page}.html")
        fun searchPage(@Path("page") page: Int, @Path("keyword") keyword: String): Call<ResponseBody>
    }
}
