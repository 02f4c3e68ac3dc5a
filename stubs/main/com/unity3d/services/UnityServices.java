// Stand-in for Unity Ads 3.x (not served): the error kinds the SDK reports.
package com.unity3d.services;

public class UnityServices {
    public enum UnityServicesError {}

    public interface IUnityServicesListener {
        void onUnityServicesError(UnityServicesError error, String message);
    }
}
