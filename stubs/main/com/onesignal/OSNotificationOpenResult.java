// Stand-in for the OneSignal 3.x SDK (not served): what an opened notification hands the app.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification = new OSNotification();
    public OSNotificationAction action = new OSNotificationAction();
}
