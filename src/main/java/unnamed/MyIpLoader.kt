/*
 * This IpLoader reads the root endpoint's cc field. If the field is absent it returns an empty
 * string, which sends IpDetector on to the next loader.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable

class MyIpLoader : IpLoader {
    public override fun fetchIp(): Observable<JsonObject> {
        return MyIpHolder.getService().fetchInfo()
    }

    override fun parseCountryCode(jsonObject: JsonObject): String {
        if (jsonObject.has("cc")) {
            return jsonObject["cc"].asString
        }
        return ""
    }
}
