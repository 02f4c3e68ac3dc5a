// Stand-in for the OneSignal 3.x SDK (not served): a received notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
