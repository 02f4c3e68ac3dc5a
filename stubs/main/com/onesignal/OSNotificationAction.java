// Stand-in for the OneSignal 3.x SDK (not served): the button the user tapped.
package com.onesignal;

public class OSNotificationAction {
    public String actionID;
}
