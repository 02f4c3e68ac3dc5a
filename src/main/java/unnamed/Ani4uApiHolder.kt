package unnamed

import okhttp3.logging.HttpLoggingInterceptor
import unnamed.OkHttpClient
import unnamed.ResponseBody
import unnamed.Call
import unnamed.Retrofit
import unnamed.GET
import retrofit2.http.Header
import unnamed.Url

object Ani4uApiHolder {
    private lateinit var api : Api

    /**
     * Synchronized so that concurrent first calls build only one client and Api. Every later call
     * returns the same cached instance.
     */
    @Synchronized fun fetchApi(): Api {
        if(!Ani4uApiHolder::api.isInitialized){
            val httpClient = OkHttpClient.Builder().apply {
                a(HeaderInterceptor())
                a(RefererInterceptor("http://m.ani4u.org/"))
                a(OriginInterceptor("http://m.ani4u.org/"))
                a(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            }

            api = Retrofit.Builder()
                .baseUrl("http://m.ani4u.org/")
                .a(kdf.a())
                .client(httpClient.build())
                .build()
                .create(Api::class.java)

        }
        return api
    }

    interface Api {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer : String): Call<ResponseBody>

    }
}
