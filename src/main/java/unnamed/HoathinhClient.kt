/*
 * One lazily built Retrofit service for the Hoathinh site, set up like the other clients with the
 * same three interceptors and a logger set to NONE.
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

public object HoathinhClient {
    internal lateinit var api: HoathinhApi

    /**
     * Synchronized, so the first concurrent calls build the service only once.
     */
    @Synchronized
    fun getApi(): HoathinhApi {
        if (!::api.isInitialized) {
            val baseUrl: String = "https://hoathinh247.com"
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

            api = retrofit.create(HoathinhApi::class.java)
        }
        return api
    }

    public interface HoathinhApi {
        @GET
        fun fetchPage(@Url url: String?, @Header("Referer") referrer: String?): Call<ResponseBody>

        /**
         * The form fields come from the caller's map, so their names can differ per call.
         */
        @FormUrlEncoded
        @POST("/ajax/player")
        fun fetchPlayer(@FieldMap jsonData: Map<String, String>, @Header("Referer") referrer: String?): Call<ResponseBody>

        /**
         * Posts only the movie id; HoathinhSource closes the reply unread.
         */
        @FormUrlEncoded
        @POST("/ajax/movie_update_view")
        fun incrementViewCount(@Field("id") id: String?): Call<ResponseBody>

        /**
         * The keyword fills one path segment, so callers replace spaces with hyphens first.
         */
        @GET("/tim-kiem/{keyword}.html")
        fun searchMovies(@Path("keyword") keyword: String?, @Header("Referer") referrer: String?): Call<ResponseBody>
    }
}
