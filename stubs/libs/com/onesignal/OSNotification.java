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
