/*
 * Builds one shared Retrofit client for animetvn.tv on first use and hands out its Api. Requests
 * pass the User-Agent, Referer and Origin interceptors in that order, then a logging interceptor
 * at level NONE, so nothing is logged. Both Api methods take a full URL: fetchRx returns an RxJava
 * Observable and fetchCall returns a Call.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

object AnimetvnApiHolder {

    /**
     * Set inside getOrCreateApi; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var api: Api

    /**
     * Synchronized so that concurrent first calls build a single client and Api. Every later call
     * returns that same instance.
     */
    @Synchronized
    fun getOrCreateApi(): Api {
        if (::api.isInitialized.not()) {
            val okHttpClient = OkHttpClient.Builder().run {
                addInterceptor(HeaderInterceptor())
                addInterceptor(RefererInterceptor("http://animetvn.tv/"))
                addInterceptor(OriginInterceptor("http://animetvn.tv/"))
                addInterceptor(HttpLoggingInterceptor().apply { this.level = HttpLoggingInterceptor.Level.NONE })
            }.build()

            val retrofit = Retrofit.Builder().baseUrl("http://animetvn.tv/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build()
            api = retrofit.create(Api::class.java)
        }
        return api
    }

    interface Api {

        /**
         * The per-call Referer header is kept by RefererInterceptor unless it is empty, in which
         * case the site root replaces it.
         */
        @GET
        fun fetchRx(@Url url: String, @Header("Referer") referer: String): Observable<ResponseBody>

        @GET
        fun fetchCall(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

    }
}
