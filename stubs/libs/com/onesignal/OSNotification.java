// Stand-in for the OneSignal push SDK's notification (OneSignal is not served by any registry):
// an id, a title and the additional data of one push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final String notificationId;
    private final String title;
    private final JSONObject additionalData;

    public OSNotification(String notificationId, String title, JSONObject additionalData) {
        this.notificationId = notificationId;
        this.title = title;
        this.additionalData = additionalData;
    }

    /** A copy that may be changed before it is shown (the additional data object is shared). */
    public OSNotification mutableCopy() {
        return new OSNotification(notificationId, title, additionalData);
    }

    public String getTitle() {
        return title;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public String getNotificationId() {
        return notificationId;
    }
}
