// Stand-in for the OneSignal push SDK, which is not served by any registry: a plain stand-in
// with only the members the app calls. It keeps what a push service keeps (app id, an id per
// install, the opened handler, whether push is disabled) in package-private fields, so a test
// helper in package com.onesignal can read them and play the service's part.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    /** Receives each remote notification before it is shown (named in the manifest meta-data). */
    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    /** Called when the user opens a notification. */
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    static Context context;
    static String appId;
    static OSNotificationOpenedHandler openedHandler;
    static boolean pushDisabled;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        Context app = context.getApplicationContext();
        OneSignal.context = app != null ? app : context;
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
    }

    /** The device's state, with an id made on first use and kept for the install; null before initWithContext, as in the SDK. */
    public static synchronized OSDeviceState getDeviceState() {
        if (context == null)
            return null;
        SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).commit();
        }
        return new OSDeviceState(userId);
    }

    public static void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }
}
