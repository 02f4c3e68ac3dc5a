// Stand-in for Fabric (not served): starts the given kits once per process; there is no crash
// server here.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    final List<Kit> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context);
                singleton.kits.add(kit);
            }
        }
        return singleton;
    }
}
