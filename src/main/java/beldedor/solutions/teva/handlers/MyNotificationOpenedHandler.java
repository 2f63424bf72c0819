/*
 * Receives notification-opened callbacks from OneSignal and does nothing with them.
 */
package beldedor.solutions.teva.handlers;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

public class MyNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
    }
}
