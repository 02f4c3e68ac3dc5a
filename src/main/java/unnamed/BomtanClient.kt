/*
 * Holds one lazily built Retrofit service for the Bomtan site, whose OkHttp client adds
 * HeaderInterceptor, RefererInterceptor and OriginInterceptor built from the base URL, plus a
 * logger set to NONE.
 */
package unnamed

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

object BomtanClient {
    internal lateinit var api: BomtanApi

    /**
     * Synchronized, so concurrent first calls build the service once; later calls return the same
     * instance.
     */
    @Synchronized
    fun getApi(): BomtanApi {
        if (!::api.isInitialized) {
            val baseUrl: String = "http://bomtantv.com"
            val httpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(RefererInterceptor(baseUrl))
                .addInterceptor(OriginInterceptor(baseUrl))

            val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE)
            httpClientBuilder.addInterceptor(logging)

            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClientBuilder.build())
                .build()

            api = retrofit.create(BomtanApi::class.java)
        }
        return api
    }

    /**
     * Both methods GET a caller-given URL with a per-call Referer, one as an Rx Observable and one
     * as a Retrofit Call.
     */
    public interface BomtanApi {
        @GET
        fun fetchPlayerRx(@Url url: String?, @Header("Referer") referrer: String?): Observable<ResponseBody>

        @GET
        fun fetchPlayer(@Url url: String?, @Header("Referer") referrer: String?): Call<ResponseBody>
    }
}
