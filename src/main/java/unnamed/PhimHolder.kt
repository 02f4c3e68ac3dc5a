/*
 * Lazily builds a single Retrofit service for the site and caches it in api. Every request passes
 * through interceptors that add headers plus a Referer and Origin for the site root. No converter
 * is set, so each call returns a raw ResponseBody as a blocking Call. searchSuggest and
 * postFunction post form fields, and fetchEpisodePage gets any URL with its own Referer header.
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
import retrofit2.http.Url

object PhimHolder {
    internal lateinit var api: PhimService

    @Synchronized
    fun getService(): PhimService {
        if (!PhimHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            okHttpClient.addInterceptor(HeaderInterceptor())
                .addInterceptor(RefererInterceptor("http://phimhoathinh.biz"))
                .addInterceptor(OriginInterceptor("http://phimhoathinh.biz"))

            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)

            api = Retrofit.Builder()
                .baseUrl("http://phimhoathinh.biz")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build())
                .build()
                .create(PhimService::class.java)
        }
        return api
    }


    interface PhimService {
        @FormUrlEncoded
        @POST("/ajax/suggest_search")
        fun searchSuggest(@Field("keyword") keyword: String?): Call<ResponseBody>

        @GET
        fun fetchEpisodePage(@Url episodeUrl: String?, @Header("Referer") referer: String?): Call<ResponseBody>

        @FormUrlEncoded
        @POST("/function.php")
        fun postFunction(@FieldMap params: MutableMap<String, String>): Call<ResponseBody>
    }
}
