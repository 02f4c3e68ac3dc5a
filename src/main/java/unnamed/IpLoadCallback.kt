/*
 * Receives IpDetector's result: either a country code string or notice that every loader failed.
 */
package unnamed

interface IpLoadCallback {
    fun onIpLoaded(ip: String)
    fun onAllLoadersFailed()
}
