/*
 * A country-code source for IpDetector: fetchIp makes the request, and an empty string from
 * parseCountryCode counts as a miss.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable

interface IpLoader {
    fun fetchIp(): Observable<JsonObject>
    fun parseCountryCode(jsonObject: JsonObject): String
}
