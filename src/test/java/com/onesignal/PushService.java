package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/** Plays the push service's part: delivers to the extension the manifest names, and reads what the stand-in kept. */
public final class PushService {

    private PushService() {
    }

    /** Delivers a chat notification as the push service does and returns its event. */
    public static OSNotificationReceivedEvent deliver(Context context, String id, int idchat) throws Exception {
        return deliver(context, id, new JSONObject().put("idchat", idchat));
    }

    /** Delivers a notification with this additional data (null for none). */
    public static OSNotificationReceivedEvent deliver(Context context, String id, JSONObject data) throws Exception {
        String extension = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(
                new OSNotification(id, "New message", data));
        ((OneSignal.OSRemoteNotificationReceivedHandler) Class.forName(extension).newInstance())
                .remoteNotificationReceived(context, event);
        return event;
    }

    public static boolean completed(OSNotificationReceivedEvent event) {
        return event.completed;
    }

    /** complete(notification): the notification is shown at once. */
    public static boolean shown(OSNotificationReceivedEvent event) {
        return event.completed && event.completedWith == event.getNotification();
    }

    /** complete(null): the notification is not shown. */
    public static boolean hidden(OSNotificationReceivedEvent event) {
        return event.completed && event.completedWith == null;
    }

    public static OneSignal.OSNotificationOpenedHandler openedHandler() {
        return OneSignal.openedHandler;
    }

    public static boolean pushDisabled() {
        return OneSignal.pushDisabled;
    }

    /** The user opens the notification. */
    public static void open(OSNotification notification) {
        OneSignal.openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
    }
}
