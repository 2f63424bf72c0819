/*
 * When a remote push arrives and a session token exists, it asks the chat list screen stored in
 * the application object to fetch chats again if the user is on that list. It does nothing else
 * with the notification.
 */
package beldedor.solutions.teva.handlers;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.utils.Almacen;

public class MyNotificationExtenderService extends AppCompatActivity implements OneSignal.OSRemoteNotificationReceivedHandler {

    private boolean showNoti;
    private int idChat;
    private Almacen almacen;

    @Override
    public void remoteNotificationReceived(final Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        Log.i("TevaDebug", "MyNotificationExtenderService");

        // The application object holds the session token, the chat-list flag and the current chats
        // screen.
        almacen = (Almacen) getApplication();
        if (almacen.getToken() != null) {
            if (almacen.isUserInChatList()) {
                ChatsActivity activity = almacen.getChatsActivity();
                activity.getChats();
            }

        }
    }
}
