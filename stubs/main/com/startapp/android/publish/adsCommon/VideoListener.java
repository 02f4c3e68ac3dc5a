// Stand-in for the StartApp SDK (not served): told when a rewarded video has been watched.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
