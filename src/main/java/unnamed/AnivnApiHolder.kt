/*
 * Builds one Retrofit ApiService for m.anivn.com on first use. It uses the same header
 * interceptors as the other site clients and a logging interceptor at level NONE. Go through
 * getApi rather than reading api, since api stays null until getApi has run once. searchComplete
 * queries the site's autocomplete with a limit of 20, and fetchUrl fetches any full address.
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

object AnivnApiHolder {

    /**
     * Builds one shared ApiService on first use; synchronization keeps concurrent first calls from
     * building two clients.
     */
    @Synchronized
    fun getApi(): ApiService {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(HeaderInterceptor())
            builder.addInterceptor(RefererInterceptor("http://m.anivn.com"))
            builder.addInterceptor(OriginInterceptor("http://m.anivn.com"))
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)
            api = Retrofit.Builder()
                .baseUrl("http://m.anivn.com")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(ApiService::class.java)
        }
        // Never null here, because the branch above assigns it under the same lock.
        return api!!
    }
    internal var api: ApiService? = null


    interface ApiService {
        /**
         * The fixed limit=20 stays in the query, and q and timestamp are added after it, e.g.
         * q=naruto&timestamp=5.
         */
        @GET("/search_complete.php?limit=20")
        fun searchComplete(@Query("q") query: String, @Query("timestamp") timestamp: Long): Call<ResponseBody>

        /**
         * The full address passed per call is used instead of the base URL.
         */
        @GET
        fun fetchUrl(@Url url: String): Call<ResponseBody>
    }
}
