// Stand-in for the OneSignal push SDK's opened-notification result (OneSignal is not served by
// any registry): the notification the user opened.
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
