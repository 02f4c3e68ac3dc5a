// Stand-in for the OneSignal 3.x SDK (not served): the notification's content.
package com.onesignal;

public class OSNotificationPayload {
    public String launchURL;
}
