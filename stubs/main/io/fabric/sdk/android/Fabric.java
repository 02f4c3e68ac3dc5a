// Stand-in for Fabric (not served): starts the given kits once per process; there is no crash
// server here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context);
            }
        }
        return singleton;
    }
}
