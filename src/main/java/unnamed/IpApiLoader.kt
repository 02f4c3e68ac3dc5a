/*
 * This IpLoader calls the /json/ endpoint and reads its countryCode field. An absent field gives
 * an empty string, which makes IpDetector try the next loader.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable

class IpApiLoader : IpLoader {
    public override fun fetchIp(): Observable<JsonObject> {
        return IpApiHolder.getService().fetchInfo()
    }

    override fun parseCountryCode(jsonObject: JsonObject): String {
        if (jsonObject.has("countryCode")) {
            return jsonObject["countryCode"].asString
        }
        return ""
    }
}
