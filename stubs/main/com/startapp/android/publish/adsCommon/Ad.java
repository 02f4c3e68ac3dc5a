// Stand-in for the StartApp SDK (not served): one full-screen ad.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
