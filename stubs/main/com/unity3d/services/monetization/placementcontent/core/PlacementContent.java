// Stand-in for Unity Ads 3.x (not served): the content of one placement.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
    public String getType() {
        return "SHOW_AD";
    }

    public boolean isReady() {
        return false;
    }
}
