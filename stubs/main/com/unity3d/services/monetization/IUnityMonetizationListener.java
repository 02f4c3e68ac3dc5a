// Stand-in for Unity Ads 3.x (not served): told when a placement's content is ready or changes.
package com.unity3d.services.monetization;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public interface IUnityMonetizationListener extends UnityServices.IUnityServicesListener {
    void onPlacementContentReady(String placementId, PlacementContent placementContent);

    void onPlacementContentStateChange(String placementId, PlacementContent placementContent,
            UnityMonetization.PlacementContentState previousState,
            UnityMonetization.PlacementContentState newState);
}
