/*
 * Lazily builds one Retrofit client for anime47.com and caches it for the process. Its single call
 * fetches a page as a raw body with a caller-chosen Referer header. The OkHttp client gets the
 * header, referer, origin and logging interceptors before Retrofit wraps it. Callers run the
 * returned Call themselves, usually blocking with execute().
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

object Anime47ApiHolder {
    internal lateinit var api : Api

    /**
     * Synchronized so that concurrent first calls build the client only once; the isInitialized
     * check keeps the lateinit field from being read before it is set.
     */
    @Synchronized fun fetchApi(): Api {
        if(!Anime47ApiHolder::api.isInitialized){
            val httpClient = OkHttpClient.Builder().apply {
                addInterceptor(HeaderInterceptor())
                addInterceptor(RefererInterceptor("https://anime47.com/"))
                addInterceptor(OriginInterceptor("https://anime47.com/"))
                // At Level.NONE the logging interceptor writes nothing.
                addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            }

            api = Retrofit.Builder()
                .baseUrl("https://anime47.com/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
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
