/*
 * Builds and caches one Retrofit Api on first use, behind a synchronized getter so that concurrent
 * callers share a single instance. Every request passes through header, referer, origin and
 * logging interceptors, and the logging level is NONE. Each Api method takes a full URL, which
 * overrides the fixed base URL, along with a per-call Referer header, and returns the raw
 * ResponseBody either as an RxJava Observable or as a Call.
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

object ApiClient {

    /**
     * Stays null until the first getApi call creates the client.
     */
    internal var api: Api? = null

    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val client = OkHttpClient.Builder()
            client.addInterceptor(HeaderInterceptor())
            client.addNetworkInterceptor(RefererInterceptor("http://animehay.tv"))
            client.addNetworkInterceptor(OriginInterceptor("http://animehay.tv"))
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            client.addNetworkInterceptor(interceptor)
            api = Retrofit.Builder()
                .baseUrl("http://animehay.tv")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build()
                .create(Api::class.java)
        }
        return api!!
    }

    interface Api {

        @GET
        fun getObservable(
            @Url url: String,
            @Header("Referer") referer: String
        ): Observable<ResponseBody>

        @GET
        fun getCall(
            @Url url: String,
            @Header("Referer") referer: String
        ): Call<ResponseBody>
    }

}
