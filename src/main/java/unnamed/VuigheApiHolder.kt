/*
 * Holds a single, lazily built Retrofit client for the site's JSON API and declares its endpoints.
 * getOrCreateApi builds an OkHttp client with header, referer, origin and logging interceptors. It
 * attaches Gson conversion and an RxJava 2 call adapter, then caches the result in API for later
 * calls. Endpoints return either a Call, run with execute(), or an Observable.
 */
package unnamed

import com.google.gson.JsonElement
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

object VuigheApiHolder {
    /**
     * Null until the first getOrCreateApi call. Because it is internal, code in the same module
     * can read or replace it.
     */
    internal var API: Api? = null

    /**
     * Synchronized so that two threads calling first cannot build two clients. After the first
     * build, every call returns the cached instance.
     */
    @Synchronized
    fun getOrCreateApi(): VuigheApiHolder.Api {
        if (API != null) {
            return API!!
        }
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(HeaderInterceptor())
        builder.addInterceptor(RefererInterceptor("https://vuighe.net/anime"))
        builder.addInterceptor(OriginInterceptor("https://vuighe.net/anime"))

        // Level NONE means this interceptor logs nothing.
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        builder.addInterceptor(loggingInterceptor)
        val retrofit = Retrofit.Builder()
                .baseUrl("http://vuighe.net")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
        API = retrofit.create(VuigheApiHolder.Api::class.java)
        return API as Api
    }

    /**
     * Paths start with "/", so they resolve against the host of the base URL. Most methods send a
     * fixed Referer header, while getEpisodes and getEpisode take it as a parameter.
     */
    interface Api {
        @Headers(*["Referer: http://vuighe.net/anime", "X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/films")
        fun getFilmsObservable(@Query("limit") limit: Int, @Query("offset") offset: Int): Observable<JsonElement>

        @Headers(*["Referer: http://vuighe.net/anime", "X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/films")
        fun getFilmsByGenreObservable(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("genre") categoryId: String): Observable<JsonElement>

        @Headers(*["Referer: http://vuighe.net/anime", "X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/search")
        fun searchFilms(@Query("q") keyword: String?, @Query("limit") limit: Int): Call<JsonElement>

        /**
         * The sort=name query is fixed in the path, so every episode request asks for name order.
         */
        @Headers(*["X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/films/{movie_id}/episodes?sort=name")
        fun getEpisodes(@Path("movie_id") movieId: String?, @Header("Referer") referer: String?): Call<JsonElement>

        @Headers(*["X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/films/{movie_id}/episodes/{episode_id}")
        fun getEpisode(@Path("movie_id") movieId: String?, @Path("episode_id") episodeId: String?, @Header("Referer") referer: String?): Call<JsonElement>

        @Headers(*["Referer: http://vuighe.net/anime", "X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/films")
        fun getFilms(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<JsonElement>

        @Headers(*["Referer: http://vuighe.net/anime", "X-Requested-With: XMLHttpRequest"])
        @GET("/api/v2/films")
        fun getFilmsByGenre(@Query("limit") limit: Int, @Query("offset") offset: Int, @Query("genre") genre: String?): Call<JsonElement>
    }
}
