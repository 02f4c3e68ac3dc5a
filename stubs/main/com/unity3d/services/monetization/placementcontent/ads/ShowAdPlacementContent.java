// Stand-in for Unity Ads 3.x (not served): a placement whose content is an ad to show.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    public void show(Activity activity, IShowAdListener listener) {
    }
}
