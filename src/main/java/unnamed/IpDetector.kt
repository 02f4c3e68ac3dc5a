/*
 * Finds a country code by trying three IpLoader implementations in a fixed order. Each request
 * runs on the IO scheduler and its result comes back on the Android main thread. A failed request
 * or an empty code moves currentIndex on to the next loader, and the first non-empty code goes to
 * onIpLoaded. Once the list runs out, onAllLoadersFailed is called.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

class IpDetector(private val ipLoadCallback: IpLoadCallback) {
    private val ipLoaders = ArrayList<IpLoader>()
    /**
     * This index is never reset, so once the list is exhausted, every further loadNextIp call goes
     * straight to onAllLoadersFailed.
     */
    private var currentIndex = 0

    init {
        ipLoaders.add(IpApiLoader())
        ipLoaders.add(MyIpLoader())
        ipLoaders.add(SeeIpLoader())
    }

    // Tries the loaders one after another until one yields a country code
    fun loadNextIp() {
        if (currentIndex < ipLoaders.size) {
            val loader = ipLoaders[currentIndex]
            loader.fetchIp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { jsonObject: JsonObject? ->
                    val countryCode = loader.parseCountryCode(jsonObject!!)
                    if (countryCode.isNotEmpty()) {
                        ipLoadCallback.onIpLoaded(countryCode)
                    } else {
                        currentIndex++
                        loadNextIp()
                    }
                }, Consumer { throwable: Throwable? ->
                    log(Exception(throwable))
                    currentIndex++
                    loadNextIp()
                })
        } else {
            ipLoadCallback.onAllLoadersFailed()
        }
    }
}
