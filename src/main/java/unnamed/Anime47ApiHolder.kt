package unnamed

import okhttp3.logging.HttpLoggingInterceptor
import unnamed.OkHttpClient
import unnamed.ResponseBody
import unnamed.Call
import unnamed.Retrofit
import unnamed.GET
import retrofit2.http.Header
import unnamed.Url

object Anime47ApiHolder {
    private lateinit var api : Api

    /**
     * Synchronized lazy init: one Api is built on the first call and reused for all later calls.
     */
    @Synchronized fun fetchApi(): Api {
        if(!Anime47ApiHolder::api.isInitialized){
            val httpClient = OkHttpClient.Builder().apply {
                a(HeaderInterceptor())
                a(RefererInterceptor("https://anime47.com/"))
                a(OriginInterceptor("https://anime47.com/"))
                a(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            }

            api = Retrofit.Builder()
                .baseUrl("https://anime47.com/")
                .a(kdf.a())
                .client(httpClient.build())
                .build()
                .create(Api::class.java)
        }
        return api
    }

    interface Api {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
