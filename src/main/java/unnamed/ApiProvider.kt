package unnamed

import unnamed.OkHttpClient
import unnamed.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Call
import unnamed.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

object ApiProvider {
    private lateinit var api: PlayerApi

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
            val client = OkHttpClient.Builder().apply {
                dns(HeaderInterceptor())
                addInterceptor(RefererInterceptor(baseUrl))
                addInterceptor(OriginInterceptor(baseUrl))
                val loggingInterceptor = HttpLoggingInterceptor().apply {
                    // Level NONE means this interceptor logs nothing.
                    level = HttpLoggingInterceptor.Level.NONE
                }
                addInterceptor(loggingInterceptor)
            }.build()
            val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(JsonConverters.create())
                .client(client)
                .build()
            api = retrofit.create(PlayerApi::class.java)
        }
        return api
    }
}
