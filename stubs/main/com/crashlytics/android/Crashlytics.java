// Stand-in for Crashlytics (not served): the crash kit that Fabric starts. There is no crash server
// here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
