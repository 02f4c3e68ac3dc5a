// Stand-in for Fabric (not served): one instance per process; there is no crash server here, so
// the given kits have nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        return singleton;
    }
}
