package unnamed

import unnamed.OkHttpClient
import unnamed.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.Call
import unnamed.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import unnamed.GET
import retrofit2.http.Header
import retrofit2.http.POST
import unnamed.Url

object PhimHolder {
    private lateinit var api: PhimService

    @Synchronized
    fun getService(): PhimService {
        // Built once under the lock. Referer and Origin interceptors get the base URL, and with no
        // converter factory responses stay raw bodies.
        if (!PhimHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            okHttpClient.dns(HeaderInterceptor())
                .addInterceptor(RefererInterceptor("http://phimhoathinh.biz"))
                .addInterceptor(OriginInterceptor("http://phimhoathinh.biz"))

            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)

            api = Retrofit.Builder()
                .baseUrl("http://phimhoathinh.biz")
                .addCallAdapterFactory(JsonConverters.create())
                .client(okHttpClient.build())
                .build()
                .create(PhimService::class.java)
        }
        return api
    }


    interface PhimService {
        /**
         * Posts the search term as form field "keyword".
         */
        @FormUrlEncoded
        @POST("/ajax/suggest_search")
        fun searchSuggest(@Field("keyword") keyword: String?): Call<ResponseBody>

        @GET
        fun fetchEpisodePage(@Url episodeUrl: String?, @Header("Referer") referer: String?): Call<ResponseBody>

        /**
         * Sends every map entry as a form field.
         */
        @FormUrlEncoded
        @POST("/function.php")
        fun postFunction(@FieldMap params: MutableMap<String?, String?>?): Call<ResponseBody?>?
    }
}
