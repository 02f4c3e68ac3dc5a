// Stand-in for Google's sign-in fallback module (not served): play-services-auth looks for this
// descriptor when Play services is missing, and then starts the module's sign-in activity,
// StandInSignInActivity.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}
