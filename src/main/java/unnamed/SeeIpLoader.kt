/*
 * This IpLoader reads the country_code field from /geoip. If the field is absent it returns an
 * empty string, which sends IpDetector on to the next loader.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable

class SeeIpLoader : IpLoader {
    public override fun fetchIp(): Observable<JsonObject> {
        return SeeIpHolder.getService().fetchInfo()
    }

    override fun parseCountryCode(jsonObject: JsonObject): String {
        if (jsonObject.has("country_code")) {
            return jsonObject["country_code"].asString
        }
        return ""
    }
}
