/*
 * Lazily builds a single Retrofit client for the site's player endpoint: a form POST carrying `id`
 * and `ep` fields with a caller-supplied Referer header. `obtainApi` is synchronized, so
 * concurrent first callers build it only once, and later calls return the cached instance.
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

object ApiProvider {
    /**
     * Reading this before `obtainApi` has run throws, so callers go through `obtainApi`.
     */
    internal lateinit var api: PlayerApi

    interface PlayerApi {
        @FormUrlEncoded
        @POST("http://bomtantv.com/ajax/player")
        fun requestPlayer(
            @Header("Referer") referer: String,
            @Field("id") id: String,
            @Field("ep") ep: String
        ): Call<ResponseBody>
    }

    @Synchronized
    fun obtainApi(): PlayerApi {
        if (!this::api.isInitialized) {
            val baseUrl = "http://bomtantv.com"
            // Interceptors run in the order they are added. The logging level NONE logs nothing.
            val client = OkHttpClient.Builder().apply {
                addInterceptor(HeaderInterceptor())
                addInterceptor(RefererInterceptor(baseUrl))
                addInterceptor(OriginInterceptor(baseUrl))
                val loggingInterceptor = HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }
                addInterceptor(loggingInterceptor)
            }.build()
            val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
            api = retrofit.create(PlayerApi::class.java)
        }
        return api
    }
}
