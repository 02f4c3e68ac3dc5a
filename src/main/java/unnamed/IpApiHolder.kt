/*
 * Lazily builds one Retrofit client for the IP lookup service at the base URL, using Gson
 * conversion and RxJava 2 Observables, and caches it in api. getService is synchronized, so
 * callers racing on the first call all get a single shared instance.
 */
package unnamed

import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.http.GET

object IpApiHolder {
    /**
     * getService assigns this on its first call, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var api: IpApiService

    @Synchronized
    fun getService(): IpApiService {
        if (!IpApiHolder::api.isInitialized) {
            val okHttpClient = OkHttpClient.Builder()
            val logger = HttpLoggingInterceptor()
            // With level NONE, the logging interceptor records nothing.
            logger.level = HttpLoggingInterceptor.Level.NONE
            okHttpClient.addInterceptor(logger)
            api = Retrofit.Builder()
                .baseUrl("http://ip-api.com")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build())
                .build()
                .create(IpApiService::class.java)
        }
        return api
    }

    interface IpApiService {
        @GET("/json/")
        fun fetchInfo(): Observable<JsonObject>
    }
}
