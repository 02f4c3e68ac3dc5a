// Stand-in for Unity Ads 3.x (not served): how a shown ad ended.
package com.unity3d.ads;

public class UnityAds {
    public enum FinishState { COMPLETED }
}
