/*
 * Base class for the app's Robolectric tests. A BackendServer is started before each test and
 * stopped after it. Robolectric records the intents the app starts without launching them, so
 * tests wait for an intent with waitForStarted and then build that screen themselves with start.
 * signIn chains these steps through the sign-in screens, then checks the token and the chosen
 * event id that Almacen keeps.
 */
package beldedor.solutions.teva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.BackendServer;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.EventListActivity;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.SplashActivity;
import beldedor.solutions.teva.utils.Almacen;

/**
 * Runs each test against a fresh backend stand-in. OkHttp answers on its own threads and the app
 * posts to the paused main looper, so waitFor idles that looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Account pairs that the tests pass to signIn and openEvent.
     */
    public static final String ANA = "ana@teva.test", ANA_PASS = "ana12345";
    public static final String LUIS = "luis@teva.test", LUIS_PASS = "luis12345";

    /**
     * A fresh server for each test. Subclasses change its data() under that object's lock while
     * the app reads it from other threads.
     */
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
        // A device creates the app's content providers before it starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "beldedor.solutions.teva.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The Application of the Robolectric environment, where the app keeps session state such as
     * the token, event list and chat flags.
     */
    protected Almacen almacen() {
        return (Almacen) RuntimeEnvironment.getApplication();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A budget of 10000 ms, or about 500 rounds of idle, check and 20 ms sleep.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs what was posted to the paused main looper, such as runOnUiThread work
            // and Utils dialogs, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // A condition that returns null counts as not met.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 10 s");
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until the app starts an activity and returns its intent. */
    protected static Intent waitForStarted(final Class<? extends Activity> screen) throws Exception {
        // A one-element array, because the anonymous Callable can only capture effectively final
        // locals.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // getNextStartedActivity removes each intent from the queue. Intents for other
                // screens are skipped here and are gone for later waits.
                while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                started[0] = next;
                return next != null;
            }
        });
        return started[0];
    }

    /** Waits for a dialog showing the given message. */
    protected static Dialog waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compared as message.equals(...), so the null returned when no dialog is showing
                // simply means not yet.
                return message.equals(dialogMessage());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the TextView in which an AlertDialog shows its message.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses OK on the dialog shown last. */
    protected static void pressOk() {
        // button1 is the dialog's positive button, which is OK in Utils.show. The idle then runs
        // anything the click posted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForItems(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The item count must match before layout; a missing adapter counts as not ready.
                if (list.getAdapter() == null || list.getAdapter().getItemCount() != count) {
                    return false;
                }
                // The list is laid out at 1080 by 20000 px so that every row gets a child view.
                // With count 3, the check passes only when three children exist.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                return list.getChildCount() == count;
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        // Fails with ClassCastException or NullPointerException if the id is not a TextView under
        // parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Signs in as a user does: the e-mail screen, the login screen and, with several events, the
     * event list. Returns the intent that opens the event's home.
     */
    protected Intent signIn(String email, String pass, int eventPosition) throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        ((TextView) splash.findViewById(R.id.etlogin)).setText(email);
        // The splash screen only starts MainActivity; the test then builds that screen itself.
        splash.findViewById(R.id.loginbutton).performClick();
        waitForStarted(MainActivity.class);

        // The typed e-mail is entered again because this is a new MainActivity built from a plain
        // intent.
        MainActivity main = start(MainActivity.class);
        ((TextView) main.findViewById(R.id.etlogin)).setText(email);
        ((TextView) main.findViewById(R.id.etpass)).setText(pass);
        main.findViewById(R.id.loginbutton).performClick();
        waitForStarted(EventListActivity.class);

        EventListActivity list = start(EventListActivity.class);
        // With one event no row is clicked, and the wait below relies on the list opening that
        // event by itself.
        if (almacen().getNewEventsList().size() > 1) {
            RecyclerView events = list.findViewById(R.id.recyclerview);
            waitForItems(events, almacen().getNewEventsList().size());
            // eventPosition is the row index and must be below the event count.
            events.getChildAt(eventPosition).performClick();
        }
        Intent home = waitForStarted(EventActivity.class);
        assertNotNull(almacen().getToken());
        // The -1 default makes a missing idEvento extra fail the comparison.
        assertEquals(almacen().getNewEventsList().get(eventPosition).getId(), home.getIntExtra("idEvento", -1));
        return home;
    }

    /** Signs in and opens the event's home. */
    protected EventActivity openEvent(String email, String pass, int eventPosition) throws Exception {
        return start(EventActivity.class, signIn(email, pass, eventPosition));
    }
}
