/*
 * Decides for each incoming push whether to display it, based on the session and chat state held
 * in the application object. Without a token, or while the user is on the chat list, it is
 * displayed; on the chat list the chats are also refetched first. Otherwise the chat id in its
 * data is compared with the chat being viewed and the last active chat. A displayed notification
 * also installs an opened handler that records its id and opens the chats screen; a suppressed one
 * reloads the current screen instead.
 */
package beldedor.solutions.teva.handlers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.utils.Almacen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationReceivedHandler extends Service implements OneSignal.OSRemoteNotificationReceivedHandler {

    private boolean showNoti;
    private int idChat;
    private Almacen almacen;

    @Override
    public void remoteNotificationReceived(final Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        Log.i("TevaDebug", "MyNotificationReceivedHandler");
        // Each branch below passes this object or null to complete, which decides whether the
        // notification appears.
        final OSNotification notification = notificationReceivedEvent.getNotification();

        almacen = (Almacen) context.getApplicationContext();
        if (almacen == null)
            Log.i("TevaDebug", "almacen nulo");

        // Without a session token the notification is shown as it came.
        if (almacen.getToken() != null) {

            // On the chat list the screen refetches chats and the notification is still shown.
            if (almacen.isUserInChatList()) {
                    ChatsActivity activity = almacen.getChatsActivity();
                    activity.getChats();
                    notificationReceivedEvent.complete(notification);
            } else {
                notification.getTitle();
                JSONObject data = notification.getAdditionalData();
                // Without additional data or without the "idchat" key, idChat is 0.
                idChat = 0;
                try {
                    if (data != null)
                        idChat = Integer.parseInt(data.getString("idchat"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // Example: viewing chat 7 and receiving chat 7 gives false, any other id gives
                // true.
                if (almacen.getIdChat() != idChat)
                    showNoti = true;
                else
                    showNoti = false;

                // A notification tied to no chat is shown unless the rule below turns it off.
                if (idChat == 0)
                    showNoti = true;

                // Checked last so it overrides both rules above: with last active chat 3, a push
                // for chat 3 is hidden even while chat 7 is open.
                if (idChat == almacen.getLastChatActive())
                    showNoti = false;

                if (showNoti) {
                    // Passing false turns push delivery on.
                    OneSignal.disablePush(false);
                    // The handler is global, so each shown notification replaces the one set by
                    // the previous shown notification.
                    OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                        @Override
                        public void notificationOpened(OSNotificationOpenedResult result) {

                            almacen.getNotificationIds().add(result.getNotification().getNotificationId());
                            Intent intent = new Intent(context, ChatsActivity.class);
                            // The context here need not be an activity, so the activity is started
                            // in a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    notificationReceivedEvent.complete(notification);
                } else {
                    // Passing null hides the notification; the open screen is reloaded instead so
                    // the new message appears there.
                    notificationReceivedEvent.complete(null);
                    if (almacen.getActivity() != null) {
                        Log.i("TevaDebug", "Reload");
                        almacen.getActivity().reload();
                    } else {
                        Log.i("TevaDebug", "almacen.getActivity es null");
                    }
                }
            }
        } else {
            notificationReceivedEvent.complete(notification);
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Never bound; returning null refuses binding.
        return null;
    }

}
