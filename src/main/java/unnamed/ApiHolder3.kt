package unnamed

import unnamed.OkHttpClient
import unnamed.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Call
import unnamed.Retrofit
import unnamed.GET
import retrofit2.http.Query
import unnamed.Url

object ApiHolder3 {

    /**
     * Builds one shared ApiService on first use; synchronization keeps concurrent first calls from
     * building two clients.
     */
    @Synchronized
    fun getApi(): ApiService {
        if (api == null) {
            val builder = OkHttpClient.Builder()
            builder.a(HeaderInterceptor())
            builder.a(RefererInterceptor("http://m.anivn.com"))
            builder.a(OriginInterceptor("http://m.anivn.com"))
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            builder.a(logging)
            api = Retrofit.Builder()
                .baseUrl("http://m.anivn.com")
                .a(kdf.a())
                .client(builder.build())
                .build()
                .create(ApiService::class.java)
        }
        return api!!
    }
    private var api: ApiService? = null


    interface ApiService {
        @GET("/search_complete.php?limit=20")
        fun searchComplete(@Query("q") query: String, @Query("timestamp") timestamp: Long): Call<ResponseBody>

        /**
         * The full address passed per call is used instead of the base URL.
         */
        @GET
        fun fetchUrl(@Url url: String): Call<ResponseBody>
    }
}
