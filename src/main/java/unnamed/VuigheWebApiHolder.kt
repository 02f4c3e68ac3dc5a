/*
 * Builds one shared Retrofit client for vuighe.net on first use and returns the same instance
 * afterwards. getOrCreateApi is synchronized, so concurrent first callers build the client once.
 * OkHttp runs header, referer and logging interceptors at the application level and an origin
 * interceptor at the network level, and logging is set to NONE. Responses come back as raw
 * ResponseBody, either as an RxJava2 Observable or as a plain Call.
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

object VuigheWebApiHolder{
    /**
     * Reading this directly before getOrCreateApi has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var api:VuigheWebApi

    @Synchronized
    public fun getOrCreateApi():VuigheWebApi{
        if(::api.isInitialized.not()){
            val httpClientBuilder=OkHttpClient.Builder()
            httpClientBuilder.addInterceptor(HeaderInterceptor())
            httpClientBuilder.addInterceptor(RefererInterceptor("https://vuighe.net/anime/"))
            httpClientBuilder.addNetworkInterceptor(OriginInterceptor("https://vuighe.net/anime/"))
            httpClientBuilder.addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.NONE) })
            api=Retrofit.Builder()
                .baseUrl("https://vuighe.net/anime/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClientBuilder.build())
                .build()
                .create(VuigheWebApi::class.java)
        }
        return api
    }

    interface VuigheWebApi{
        @GET("")
        fun fetchPageRx(@Url url:String,@Header("Referer") referer:String):Observable<ResponseBody>
        @GET("")
        fun fetchPage(@Url url:String,@Header("Referer") referer:String):Call<ResponseBody>
    }

}
