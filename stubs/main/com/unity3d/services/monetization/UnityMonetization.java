// Stand-in for Unity Ads 3.x (not served): there is no ad server here, so no placement ever
// becomes ready.
package com.unity3d.services.monetization;

import android.app.Activity;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization {
    public enum PlacementContentState {}

    public static void initialize(Activity activity, String id, IUnityMonetizationListener l, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return null;
    }
}
