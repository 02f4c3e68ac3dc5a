// Stand-in for Unity Ads 3.x (not served): there is no ad server here, so no placement ever
// becomes ready; initialize records the game id and the listener.
package com.unity3d.services.monetization;

import android.app.Activity;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization {
    public enum PlacementContentState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    static String gameId;
    static IUnityMonetizationListener listener;

    public static void initialize(Activity activity, String id, IUnityMonetizationListener l, boolean testMode) {
        gameId = id;
        listener = l;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return null;
    }
}
