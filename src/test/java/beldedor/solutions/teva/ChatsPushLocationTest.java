/*
 * Tests the chat list and chat screens against the backend's data, the handling of pushes
 * delivered through the PushService helper, and the location service behind the AR screen. Tests
 * change the server's JSON under its lock, then ask the screen to reload or let a push do it, and
 * waitForRows compares the rows shown. The location test reaches private fields of
 * LocationUpdateService by reflection. It uses them to feed a fix and to swap in a client that
 * records which callback the service removes.
 */
package beldedor.solutions.teva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.onesignal.PushService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.modules.ARActivity;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.services.LocationUpdateEvent;
import beldedor.solutions.teva.services.LocationUpdateService;

public class ChatsPushLocationTest extends AppTestCase {

    /**
     * The rows that the chat with id 1 shows, as name: text, in this order.
     */
    private static final String GENERAL_1 = "Ana García: Good morning everyone!", GENERAL_2 = "Luis Pérez: See you in the Main Hall.";

    /**
     * Covers the list of the open event's chats, a reload after the server gains chats, opening
     * one chat, and a reload after a new message.
     */
    @Test
    public void chatsShowTheServersChatsAndMessages() throws Exception {
        EventActivity home = openEvent(ANA, ANA_PASS, 0);
        home.findViewById(R.id.chatsbutton).performClick();
        // The controller is kept so the test can later drive pause and stop on this same instance.
        ActivityController<ChatsActivity> list = Robolectric.buildActivity(ChatsActivity.class, waitForStarted(ChatsActivity.class)).setup();
        // While shown, the list registers itself in Almacen and sets the in-chat-list flag that
        // push handling reads.
        assertSame(list.get(), almacen().getChatsActivity());
        assertTrue(almacen().isUserInChatList());
        ListView chats = list.get().findViewById(R.id.listview);
        waitForRows(chats, "General", "Speakers corner");
        // The lock guards the JSON object that the backend serves from its own threads.
        synchronized (server.data()) {
            // Chat 3 belongs to event 1 and chat 4 to event 2. Only Helpdesk is expected after the
            // reload, so the list keeps just the open event's chats.
            server.data().getJSONArray("chats").put(new JSONObject().put("id", 3).put("eid", 1).put("name", "Helpdesk"))
                    .put(new JSONObject().put("id", 4).put("eid", 2).put("name", "Other event"));
        }
        list.get().getChats();
        waitForRows(chats, "General", "Speakers corner", "Helpdesk");

        // Position 1 is the second row, Speakers corner, whose id 2 is checked below as idChat.
        chats.performItemClick(chats.getChildAt(1), 1, 1);
        Intent open = waitForStarted(ChatDetailActivity.class);
        // Stopping the list must clear the flag, which is checked on the next line.
        list.pause().stop();
        assertFalse(almacen().isUserInChatList());
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class, open).setup();
        // The chat screen registers itself as Almacen's current activity and records both the open
        // chat and the last active chat.
        assertSame(chat.get(), almacen().getActivity());
        assertEquals(2, almacen().getIdChat());
        assertEquals(2, almacen().getLastChatActive());
        ListView messages = chat.get().findViewById(R.id.listview);
        waitForRows(messages, "Luis Pérez: Speakers, please check in at the desk.");
        // The message is added before reload so that the next read brings it back.
        addMessage(2, "Ana García", "I am at the desk.");
        chat.get().reload();
        waitForRows(messages, "Luis Pérez: Speakers, please check in at the desk.", "Ana García: I am at the desk.");
        // Stopping the chat unregisters it, leaving no current activity.
        chat.pause().stop();
        assertNull(almacen().getActivity());
    }

    /**
     * A push for chat 1 while it is open is hidden, reloads the chat and leaves the opened handler
     * alone. A push for chat 2 is shown and installs a new handler, and opening it records its id
     * and starts the chat list.
     */
    @Test
    public void pushForTheOpenChatReloadsItAndOneForAnotherIsShownAndOpensTheChats() throws Exception {
        signIn(ANA, ANA_PASS, 0);
        ChatDetailActivity chat = start(ChatDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("idchat", 1));
        ListView messages = chat.findViewById(R.id.listview);
        waitForRows(messages, GENERAL_1, GENERAL_2);
        // Kept to tell whether a delivery replaced the opened handler.
        OneSignal.OSNotificationOpenedHandler before = PushService.openedHandler();

        // The message is added before the push, so the reload that the push triggers brings it
        // back.
        addMessage(1, "Luis Pérez", "Coffee is served.");
        OSNotificationReceivedEvent own = PushService.deliver(RuntimeEnvironment.getApplication(), "n-1", 1);
        assertTrue(PushService.hidden(own));
        assertSame(before, PushService.openedHandler());
        waitForRows(messages, GENERAL_1, GENERAL_2, "Luis Pérez: Coffee is served.");

        OSNotificationReceivedEvent other = PushService.deliver(RuntimeEnvironment.getApplication(), "n-2", 2);
        assertTrue(PushService.shown(other));
        assertFalse(PushService.pushDisabled());
        assertNotSame(before, PushService.openedHandler());
        PushService.open(other.getNotification());
        // Only the opened notification's id is recorded; n-1 was hidden and never opened.
        assertEquals(Collections.singletonList("n-2"), almacen().getNotificationIds());
        waitForStarted(ChatsActivity.class);

        // A push with no chat data is shown too.
        assertTrue(PushService.shown(PushService.deliver(RuntimeEnvironment.getApplication(), "n-3", (JSONObject) null)));
    }

    /**
     * With no session, a push is shown and the handler is unchanged. On the chat list, a push for
     * a new chat is shown and also makes the list reload.
     */
    @Test
    public void pushWithoutSessionOrOnTheChatListIsShownAndTheListReloads() throws Exception {
        OneSignal.OSNotificationOpenedHandler before = PushService.openedHandler();
        OSNotificationReceivedEvent noSession = PushService.deliver(RuntimeEnvironment.getApplication(), "n-0", 2);
        assertTrue(PushService.shown(noSession));
        assertSame(before, PushService.openedHandler());

        signIn(ANA, ANA_PASS, 0);
        ListView chats = start(ChatsActivity.class).findViewById(R.id.listview);
        waitForRows(chats, "General", "Speakers corner");
        synchronized (server.data()) {
            server.data().getJSONArray("chats").put(new JSONObject().put("id", 3).put("eid", 1).put("name", "Helpdesk"));
        }
        // Chat 3 is the Helpdesk entry just added, and the reload it triggers shows it.
        OSNotificationReceivedEvent onList = PushService.deliver(RuntimeEnvironment.getApplication(), "n-1", 3);
        waitForRows(chats, "General", "Speakers corner", "Helpdesk");
        assertTrue(PushService.shown(onList));
        assertSame(before, PushService.openedHandler());
    }

    /**
     * The AR screen asks for fine location before starting LocationUpdateService. Each fix the
     * service receives is posted as a LocationUpdateEvent. The service stops with the screen,
     * restarts on its return and removes its callback when destroyed.
     */
    @Test
    public void arScreenRunsTheServiceThatPostsEachFix() throws Exception {
        signIn(ANA, ANA_PASS, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARActivity.class).putExtra("cid", "12");
        ActivityController<ARActivity> ar = Robolectric.buildActivity(ARActivity.class, intent).setup();
        // Permissions are not granted in this class, so nothing is started before the user
        // answers.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(ar.get()).getLastRequestedPermission().requestedPermissions[0]);

        // The user grants the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is passed with the request code from the screen's own request, so the screen
        // treats it as the answer to that request.
        ar.get().onRequestPermissionsResult(shadowOf(ar.get()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());

        // startCommand takes flags 0 and start id 1.
        ServiceController<LocationUpdateService> running = Robolectric.buildService(LocationUpdateService.class, started).create().startCommand(0, 1);
        LocationUpdateService service = running.get();
        // The callback the service registered with the fused client is read by reflection and
        // called as the provider would call it.
        Field field = LocationUpdateService.class.getDeclaredField("locationCallback");
        field.setAccessible(true);
        Location fix = new Location("fused");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setSpeed(1.5f);
        Fixes fixes = new Fixes();
        // Registered just for the call and unregistered in finally, so the subscriber does not
        // stay on the default bus for later tests.
        EventBus.getDefault().register(fixes);
        try {
            ((LocationCallback) field.get(service)).onLocationResult(LocationResult.create(Arrays.asList(fix)));
        } finally {
            EventBus.getDefault().unregister(fixes);
        }
        assertEquals(1, fixes.received.size());
        // A delta of 0 requires each value to pass through to LocationDTO unchanged: latitude,
        // longitude and speed.
        assertEquals(40.4168, fixes.received.get(0).locationDTO.latitude, 0);
        assertEquals(-3.7038, fixes.received.get(0).locationDTO.longitude, 0);
        assertEquals(1.5f, fixes.received.get(0).locationDTO.speed, 0);

        // Leaving the screen stops the service; with the permission kept, the next visit starts it at once.
        ar.pause().stop();
        // Pausing and stopping the screen stops the service.
        assertEquals(LocationUpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The permission is still granted, so start alone must launch the service again.
        ar.start();
        assertEquals(LocationUpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A stopped service stops asking for fixes.
        Field client = LocationUpdateService.class.getDeclaredField("mFusedLocationClient");
        client.setAccessible(true);
        // The replacement client is built on the service as its Context.
        Updates updates = new Updates(service);
        // Swapped in after the service has registered, so only the removal goes through this
        // client.
        client.set(service, updates);
        running.destroy();
        // The callback removed must be the same object the service registered, read again from the
        // field.
        assertSame(field.get(service), updates.removed);
    }

    /** The location client, keeping the callback that the service stops. */
    static class Updates extends FusedLocationProviderClient {
        /**
         * The last callback passed to removeLocationUpdates, or null if none was passed.
         */
        LocationCallback removed;

        Updates(Context context) {
            super(context);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            removed = callback;
            return null;
        }
    }

    /** Receives the fixes posted on the default EventBus. */
    public static class Fixes {
        /**
         * Fixes in arrival order.
         */
        final List<LocationUpdateEvent> received = new ArrayList<>();

        /**
         * With the default posting thread mode, onFix runs inside the post, so the fix is already
         * recorded when onLocationResult returns.
         */
        @Subscribe
        public void onFix(LocationUpdateEvent event) {
            received.add(event);
        }
    }

    /**
     * Appends a message for the chat to the server's messages array under its lock. The screen
     * sees it only on its next read.
     */
    private void addMessage(int chatId, String user, String text) throws Exception {
        synchronized (server.data()) {
            server.data().getJSONArray("messages").put(new JSONObject().put("chatId", chatId).put("user", user).put("text", text)
                    .put("date", "2025-10-20 09:00:00"));
        }
    }

    /** Waits until the list, laid out, shows exactly these rows. */
    private static void waitForRows(final ListView list, final String... rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // populateItems makes the ListView create a child view for each adapter item
                // without a real layout pass.
                shadowOf(list).populateItems();
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i++) {
                    shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
                }
                // The rows must match exactly and in order, so an extra or missing row keeps the
                // wait going until it times out.
                return shown.equals(Arrays.asList(rows));
            }
        });
    }
}
