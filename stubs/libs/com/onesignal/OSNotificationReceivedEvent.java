// Stand-in for the OneSignal push SDK's received-notification event (OneSignal is not served by
// any registry). complete(null) means "not shown"; what it was completed with is kept in
// package-private fields for a test helper in package com.onesignal.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    boolean completed;
    OSNotification completedWith;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /** Ends the handling: the given notification is shown, or none when it is null. */
    public void complete(OSNotification notification) {
        completed = true;
        completedWith = notification;
    }
}
